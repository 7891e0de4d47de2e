package com.example.idelblock.meta

/**
 * The daily deal: one flash offer a day, bought with crystals. It pays out gold, wood,
 * stone, crystals, or a kit of consumables.
 */
data class DailyDeal(
    val id: String,
    val label: String,
    val description: String,
    val icon: String,
    val crystals: Int,
    val normalCrystals: Int,
    val gold: Double = 0.0,
    val wood: Double = 0.0,
    val stone: Double = 0.0,
    val grantCrystals: Int = 0,
    val hammers: Int = 0,
    val rerolls: Int = 0,
    val bombs: Int = 0,
    val undos: Int = 0
) {
    /** Percent saved against the normal crystal price, clamped to 0..99. */
    val discountPercent: Int
        get() = if (normalCrystals > 0) {
            ((normalCrystals - crystals) * 100 / normalCrystals).coerceIn(0, 99)
        } else {
            // A non-positive normal price has no discount, and skipping the division avoids
            // dividing by zero. Example: normal 100, price 70 gives 30.
            0
        }

    /** Readable payload summary for the card. */
    fun summary(): String {
        // Fields appear in a fixed order; a deal with no positive payload yields an empty string.
        val parts = mutableListOf<String>()
        if (wood > 0) parts += "\uD83E\uDEB5 " + formatAmount(wood)
        if (stone > 0) parts += "\uD83E\uDEA8 " + formatAmount(stone)
        if (gold > 0) parts += "\uD83E\uDE99 " + formatAmount(gold)
        if (grantCrystals > 0) parts += "\uD83D\uDC8E $grantCrystals"
        if (hammers > 0) parts += "\u2692\uFE0F $hammers"
        if (rerolls > 0) parts += "\uD83C\uDF7A $rerolls"
        if (bombs > 0) parts += "\uD83D\uDCA3 $bombs"
        if (undos > 0) parts += "\u21A9\uFE0F $undos"
        return parts.joinToString("   ")
    }
}
