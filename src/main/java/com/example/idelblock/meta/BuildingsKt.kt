@file:JvmName("BuildingsKt")

package com.example.idelblock.meta

import java.util.Locale

/**
 * Stone and gold limits are fractions of the wood limit. At warehouse level 0, wood is 600, stone
 * 360 and gold 120.
 */
const val STONE_CAP_FACTOR = 0.6

const val GOLD_CAP_FACTOR = 0.2

const val SAWMILL_RATE = 0.44

const val QUARRY_RATE = 0.19

const val GOLDMINE_RATE = 0.03

const val MARKET_YIELD = 0.12

/**
 * Offline time is this base plus one hour per warehouse level. Level 5 gives 7 h, which is 25200
 * s.
 */
const val OFFLINE_BASE_HOURS = 2

/** Effekt-Beschreibung in Prozent, z. B. 0,12 → "+12%". */
internal fun pct(value: Double): String = "%+.0f%%".format(Locale.US, value * 100)

/** Effekt-Beschreibung einer Ressourcen-Rate je Gebäude-Stufe. */
internal fun rate(value: Double): String = formatRate(value)

/** Lagerkapazität Holz auf einer gegebenen Lagerhaus-Stufe. */
fun warehouseCap(level: Int): Double = 600.0 + 1400.0 * level

// ---- Abgeleitete Werte je Gebäude-Stufe ----
/** Block-Slots über die Werkstatt: 3 Grund-Slots, je +1 ab Stufe 4 und ab Stufe 9. */
fun traySlotsFor(workshopLevel: Int): Int =
    3 + (if (workshopLevel >= 4) 1 else 0) + (if (workshopLevel >= 9) 1 else 0)

/** Vorausschau-Blöcke durch den Wachturm. */
fun previewFor(towerLevel: Int): Int = when {
    // Thresholds are checked from high to low, so level 5 and above yields 3. Reordering them
    // would cap every level at 1.
    towerLevel >= 5 -> 3
    towerLevel >= 3 -> 2
    towerLevel >= 1 -> 1
    else -> 0
}

/** Offline-Ertrag der Akademie. */
fun offlineEfficiencyFor(academyLevel: Int): Double =
    (0.35 + 0.065 * academyLevel).coerceAtMost(1.0)
