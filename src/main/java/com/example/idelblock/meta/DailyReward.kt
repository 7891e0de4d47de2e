/*
 * Holds one day's login reward as amounts that default to zero. The icon and short fields each
 * pick a single field by the same priority, from crystals through wood, with stone as the
 * fallback, while summary lists every positive field.
 */
package com.example.idelblock.meta

/**
 * One step of the daily-login cycle.
 */
data class DailyReward(
    val day: Int,
    val gold: Double = 0.0,
    val wood: Double = 0.0,
    val stone: Double = 0.0,
    val crystals: Int = 0,
    val hammers: Int = 0,
    val rerolls: Int = 0,
    val bombs: Int = 0
) {
    /** Emoji for the grid cell, picked by a fixed priority order. */
    val icon: String
        get() = when {
            // Keep this order in step with short so that the icon and the number describe the same
            // field; a reward with crystals 5 and gold 100 shows the crystal icon and "5".
            crystals > 0 -> "\uD83D\uDC8E"
            bombs > 0 -> "\uD83D\uDCA3"
            hammers > 0 -> "\u2692\uFE0F"
            rerolls > 0 -> "\uD83C\uDF7A"
            gold > 0 -> "\uD83E\uDE99"
            wood > 0 -> "\uD83E\uDEB5"
            else -> "\uD83E\uDEA8"
        }

    /** Short number for the grid cell. */
    val short: String
        get() = when {
            crystals > 0 -> "$crystals"
            bombs > 0 -> "$bombs"
            hammers > 0 -> "$hammers"
            rerolls > 0 -> "$rerolls"
            gold > 0 -> formatAmount(gold)
            wood > 0 -> formatAmount(wood)
            else -> formatAmount(stone)
        }

    /** Full payload summary. */
    fun summary(): String {
        // Zero amounts are skipped, so an all-zero reward gives an empty string.
        val parts = mutableListOf<String>()
        if (wood > 0) parts += "\uD83E\uDEB5 " + formatAmount(wood)
        if (stone > 0) parts += "\uD83E\uDEA8 " + formatAmount(stone)
        if (gold > 0) parts += "\uD83E\uDE99 " + formatAmount(gold)
        if (crystals > 0) parts += "\uD83D\uDC8E $crystals"
        if (hammers > 0) parts += "\u2692\uFE0F $hammers"
        if (rerolls > 0) parts += "\uD83C\uDF7A $rerolls"
        if (bombs > 0) parts += "\uD83D\uDCA3 $bombs"
        return parts.joinToString("   ")
    }
}
