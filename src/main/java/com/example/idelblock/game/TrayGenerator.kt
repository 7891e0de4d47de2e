package com.example.idelblock.game

import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import kotlin.random.Random

/** Wahrscheinlichkeit eines Bonus-Rands auf kleinen (≤ 2 Felder) Stücken. */
private const val BONUS_CHANCE = 0.05

/** Von seltenen Bonus-Stücken die Kristall-Sorte; Rest zufällig Gold/Holz/Stein je nach Stadt. */
private const val CRYSTAL_SHARE = 0.15

/**
 * Baut Tray-Stücke. Stücke können einen Bonus-Rand tragen — ein
 * seltener Drop nur bei kleinen Stücken (≤ 2 Felder).
 */
object TrayGenerator {
    /**
     * Shared by every piece built here, so each piece gets a fresh id, starting at 1.
     */
    private var counter = 0L

    /** Baut ein Stück mit neuer laufender Nummer aus einer Form-Id. */
    fun makePiece(shapeId: Int, colorIndex: Int, bonus: PieceBonus? = null): Piece =
        Piece(++counter, PieceLibrary.shapeById(shapeId), colorIndex, bonus)

    /** Berechnet ein zufälliges Stück und – seltener – mit Bonus-Rand. */
    fun randomPiece(rnd: Random, city: CityState? = null): Piece {
        val shape = PieceLibrary.randomShape(rnd)
        return Piece(++counter, shape, rnd.nextInt(BLOCK_COLOR_COUNT), rollBonus(rnd, shape, city))
    }

    private fun rollBonus(rnd: Random, shape: PieceShape, city: CityState?): PieceBonus? {
        // Only shapes of at most two cells can roll a bonus. At 5% for the bonus and 15% of those
        // as crystal, a small piece is a crystal about 0.75% of the time.
        if (shape.size > 2 || rnd.nextDouble() >= BONUS_CHANCE) return null
        if (rnd.nextDouble() < CRYSTAL_SHARE) return PieceBonus.CRYSTAL
        // GOLD is always added, so the pool is never empty and random() cannot throw.
        val pool = buildList {
            add(PieceBonus.GOLD)
            if (city != null && city.level(BuildingId.SAWMILL) > 0) add(PieceBonus.WOOD)
            if (city != null && city.level(BuildingId.QUARRY) > 0) add(PieceBonus.STONE)
        }
        return pool.random(rnd)
    }

    /**
     * Würfelt bis zu 40 Trays, bis mindestens ein Stück irgendwo passt.
     * Gelingt das nicht, wird ein passendes Stück (oder das kleinste)
     * vor zufällige Stücke gesetzt.
     */
    fun generateTray(board: BoardState, slots: Int, rnd: Random, city: CityState? = null): List<Piece> {
        // Zero or negative slots still give one piece, so count - 1 below is never negative.
        val count = slots.coerceAtLeast(1)
        repeat(40) {
            val tray = List(count) { randomPiece(rnd, city) }
            // This returns from generateTray itself, ending the repeat early.
            if (tray.any { board.hasAnyPlacement(it) }) return tray
        }
        // The smallest shape is used even if it does not fit.
        val rescue = fittingPiece(board, rnd) ?: Piece(++counter, PieceLibrary.smallest, rnd.nextInt(BLOCK_COLOR_COUNT))
        return listOf(rescue) + List(count - 1) { randomPiece(rnd, city) }
    }

    /** Ein nach Gewicht zufällig gewähltes Stück, das irgendwo passt; null, wenn keines passt. */
    fun fittingPiece(board: BoardState, rnd: Random): Piece? {
        val fitting = PieceLibrary.shapes.filter { board.hasAnyPlacement(it) }
        if (fitting.isEmpty()) return null
        // gewichtete Auswahl über die passenden Formen
        val total = fitting.sumOf { it.weight }
        // Weights 3 and 1 give r in 0..3; r 0..2 picks the first shape and r 3 picks the second.
        var r = rnd.nextInt(total)
        for (s in fitting) { r -= s.weight; if (r < 0) return Piece(++counter, s, rnd.nextInt(BLOCK_COLOR_COUNT)) }
        return Piece(++counter, fitting.last(), rnd.nextInt(BLOCK_COLOR_COUNT))
    }

    /** Ersetzt das größte Stück durch einen passenden, falls keiner passt. Leerer Tray → keine Änderung. */
    fun ensurePlayable(board: BoardState, tray: List<Piece>, rnd: Random): List<Piece> {
        if (tray.isEmpty() || tray.any { board.hasAnyPlacement(it) }) return tray
        val rescue = fittingPiece(board, rnd) ?: return tray
        // The tray is non-empty here; on a size tie, the first largest piece is replaced.
        val idx = tray.indices.maxBy { tray[it].size }
        return tray.toMutableList().apply { this[idx] = rescue }
    }
}
