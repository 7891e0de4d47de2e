package com.example.idelblock.meta

import kotlin.math.ceil
import kotlin.math.pow

/**
 * Definition eines Gebäudes samt Kostenformel.
 *
 * [maxLevel]/[baseCost]/[growth] beschreiben die kaufbaren Stufen; optional kommt Gold erst
 * ab einer bestimmten Stufe hinzu ([goldFromLevel]/[goldSeed]), und ab [lateFrom] wachsen die
 * Kosten mit [lateGrowth].
 */
data class BuildingDef(
    val id: BuildingId,
    val name: String,
    val icon: String,
    /** Ein Satz, was das Gebäude tut. */
    val tagline: String,
    val maxLevel: Int,
    /** Kosten der ersten Stufe. */
    val baseCost: Cost,
    /** Kosten-Wachstum pro Stufe: bis [lateFrom] ×[growth], danach ×[lateGrowth]. */
    val growth: Double,
    /** Voraussetzung: ein anderes Gebäude und dessen Mindeststufe. */
    val requirement: Pair<BuildingId, Int>? = null,
    /** Ab dieser Stufe kostet das Gebäude Gold, wenn [baseCost] kein Gold enthält. */
    val goldFromLevel: Int? = null,
    /** Goldkosten auf Stufe goldFromLevel-1; darüber wachsen sie wie die übrigen Kosten. */
    val goldSeed: Double = 0.0,
    /** Ab diesem Level ×[lateGrowth] statt [growth] je Stufe — null = reine Exponentialkurve. */
    val lateFrom: Int? = null,
    val lateGrowth: Double = growth,
    /** Der Effekt je Stufe als Text. */
    val effect: (level: Int) -> String,
) {
    /** Kostenfaktor relativ zu Stufe [start]. */
    private fun factor(level: Int, start: Int = 0): Double {
        val k = lateFrom
        return if (k != null && level > k) {
            // Past lateFrom the curve splits into growth^(k-start) · lateGrowth^(level-k). With
            // growth 1.5, lateFrom 10, lateGrowth 1.2 and level 12, that is 1.5^10 · 1.2^2 ≈ 83.0.
            growth.pow((k - start).toDouble()) * lateGrowth.pow((level - k).toDouble())
        } else growth.pow((level - start).toDouble())
    }

    /**
     * Benötigte Kosten für die Stufe `level → level+1`.
     */
    fun costFor(level: Int): Cost {
        val f = factor(level)
        // Gold in baseCost takes priority, and goldFromLevel and goldSeed are then ignored. With
        // goldFromLevel 5, gold first costs ceil(goldSeed) at level 4.
        val gold = when {
            baseCost.gold > 0.0 -> ceil(baseCost.gold * f)
            // goldSeed gilt auf Stufe goldFromLevel-1, darüber wächst es mit dem Kostenfaktor.
            goldFromLevel != null && level + 1 >= goldFromLevel -> ceil(goldSeed * factor(level, goldFromLevel - 1))
            else -> 0.0
        }
        // Each resource is rounded up to whole units, and one that is 0 in baseCost stays 0 at
        // every level. For example, wood 100 with growth 1.15 at level 2 gives ceil(132.25) = 133.
        return Cost(
            wood = if (baseCost.wood > 0.0) ceil(baseCost.wood * f) else 0.0,
            stone = if (baseCost.stone > 0.0) ceil(baseCost.stone * f) else 0.0,
            gold = gold,
        )
    }
}
