package com.example.idelblock.meta

import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

// Ein Kontostand aus allen drei Ressourcen.
data class Resources(
    val wood: Double = 0.0,
    val stone: Double = 0.0,
    val gold: Double = 0.0
) {
    operator fun plus(other: Resources) =
        Resources(wood + other.wood, stone + other.stone, gold + other.gold)

    /**
     * Unlike pay, minus does not clamp, so fields can go negative.
     */
    operator fun minus(other: Resources) =
        Resources(wood - other.wood, stone - other.stone, gold - other.gold)

    operator fun get(type: ResourceType) = when (type) {
        ResourceType.WOOD -> wood
        ResourceType.STONE -> stone
        ResourceType.GOLD -> gold
    }

    // Ob alle Ressourcen der Kosten vorhanden sind. Eine kleine Spanne dulden wir.
    fun canAfford(cost: Cost): Boolean =
        wood + 1e-6 >= cost.wood && stone + 1e-6 >= cost.stone && gold + 1e-6 >= cost.gold

    // Bucht einen bezahlbaren Kauf ab.
    fun pay(cost: Cost) = Resources(
        maxOf(wood - cost.wood, 0.0),
        maxOf(stone - cost.stone, 0.0),
        maxOf(gold - cost.gold, 0.0)
    )

    /**
     * Each resource under 0.5 counts as empty.
     */
    val isEmpty: Boolean get() = wood < 0.5 && stone < 0.5 && gold < 0.5

    // Holz und Stein werden bis zum Grundvorrat aufgefüllt, Gold bleibt.
    fun restocked(capWood: Double, capStone: Double) =
        copy(wood = maxOf(wood, capWood), stone = maxOf(stone, capStone))
}

// Ein Einkommen, das nur bis zur Obergrenze wächst.
fun addCapped(current: Double, gain: Double, cap: Double): Double {
    // A value already above the cap is kept, not lowered; for example, 120 with cap 100 stays 120.
    if (gain <= 0.0) return current
    if (current >= cap) return current
    return minOf(cap, current + gain)
}

fun formatAmount(value: Long): String = formatAmount(value.toDouble())

// Große Beträge kompakt lesbar, von K über M und B bis T.
fun formatAmount(value: Double): String {
    // Flooring first shows 999.9 as 999. Negative values floor away from zero.
    val v = floor(value)
    val a = abs(v)
    return when {
        a < 1e3 -> v.toLong().toString()
        // For example, 12345 becomes 12.3K, and 2000 becomes 2K once the .0 suffix is removed.
        // A unit ends half a tenth early, so 999,950 shows as 1M rather than rounding to 1000K.
        a < 999.95e3 -> "${trim(v / 1e3)}K"
        a < 999.95e6 -> "${trim(v / 1e6)}M"
        a < 999.95e9 -> "${trim(v / 1e9)}B"
        else -> "${trim(v / 1e12)}T"
    }
}

/**
 * The fixed US locale keeps the dot separator, so removing ".0" works under any device locale.
 */
private fun trim(value: Double): String =
    String.format(Locale.US, "%.1f", value).removeSuffix(".0")

// Zahl mit Einzahl oder Mehrzahl.
fun plural(count: Int, one: String, many: String) =
    if (count == 1) "$count $one" else "$count $many"

// Raten mit zwei bzw. einer Nachkommastelle, ab 1000 kompakt.
fun formatRate(value: Double): String = when {
    // Zero and negative rates both show as 0.
    value <= 0 -> "0"
    // For example, 0.5 becomes 0.50, and 12.34 becomes 12.3 in the next branch.
    value < 10 -> String.format(Locale.US, "%.2f", value)
    value < 1_000 -> String.format(Locale.US, "%.1f", value)
    else -> formatAmount(value)
}
