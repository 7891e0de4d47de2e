package com.example.idelblock.meta

import kotlin.math.pow

const val ISLAND_PASS_CRYSTALS = 180
const val MAX_LEVEL = 120

const val XP_PER_LINE = 14L
const val XP_PER_PIECE = 1L

/** XP pro abgeschlossener Quest. */
const val XP_PER_QUEST = 60L

/** XP pro gebautem Upgrade. */
const val XP_PER_UPGRADE = 45L

/** XP, um von [level] auf [level] + 1 zu kommen. */
fun xpToNext(level: Int): Long {
    val l = level.coerceAtLeast(1)
    // Truncated. Level 1 needs 150, level 2 needs 305.
    return (60.0 + 90.0 * l.toDouble().pow(1.45)).toLong()
}

/** Kumulative XP, um Level [level] zu *erreichen*. */
fun totalXpForLevel(level: Int): Long =
    (1 until level.coerceAtLeast(1)).sumOf { xpToNext(it) }

/**
 * Negative xp gives level 1. XP beyond MAX_LEVEL is ignored. For example, xp 150 gives level 2.
 */
fun levelForXp(xp: Long): Int {
    var level = 1
    var remaining = xp.coerceAtLeast(0L)
    while (level < MAX_LEVEL) {
        val needed = xpToNext(level)
        if (remaining < needed) break
        remaining -= needed
        level++
    }
    return level
}

/**
 * Fortschritt: XP-Kurve, Pass und was davon schon abgeholt ist.
 */
data class Progression(
    val xp: Long = 0,
    val claimedLevel: Int = 1,
    val passOwned: Boolean = false,
    val claimedPassLevel: Int = 0,
) {
    /**
     * Recomputed from xp on each read and capped at MAX_LEVEL.
     */
    val level: Int get() = levelForXp(xp)
    val xpIntoLevel: Long get() = xp - totalXpForLevel(level)
    val xpForLevel: Long get() = xpToNext(level)
    /**
     * At MAX_LEVEL, xpIntoLevel can exceed xpForLevel, so the value is clamped to 1.
     */
    val levelProgress: Float get() = (xpIntoLevel.toDouble() / xpForLevel).toFloat().coerceIn(0f, 1f)
    /**
     * claimedLevel starts at 1, so a fresh player has nothing unclaimed. The pass starts at 0.
     */
    val unclaimedLevels: Int get() = (level - claimedLevel).coerceAtLeast(0)
    val unclaimedPassLevels: Int get() = if (passOwned) (level - claimedPassLevel).coerceAtLeast(0) else 0
    val hasRewards: Boolean get() = unclaimedLevels > 0 || unclaimedPassLevels > 0
}
