/*
 * Defines the balance constants, the level-to-effect formulas and the catalogue of ten building
 * definitions for the city. Each definition's effect lambda turns a level into display text. It
 * calls the same rate constants and helpers (warehouseCap, traySlotsFor, previewFor,
 * offlineEfficiencyFor) that CityState uses for the real values, so one edit here changes both the
 * shown text and the gameplay. Buildings.def looks up a definition through a map built once from
 * the list.
 */
package com.example.idelblock.meta

import java.util.Locale

/**
 * The stone cap is this fraction of the wood cap, so it grows only with the warehouse; at
 * warehouse level 2 the wood cap is 600 + 2800 = 3400 and the stone cap is 2040.
 */
const val STONE_CAP_FACTOR = 0.6

/**
 * The gold cap is a fifth of the wood cap; at warehouse level 2 it is 3400 × 0.2 = 680.
 */
const val GOLD_CAP_FACTOR = 0.2

/**
 * Wood per second for each sawmill level, used by CityState.woodPerSec and by the sawmill effect
 * text; level 10 gives 4.4 per second.
 */
const val SAWMILL_RATE = 0.44

/**
 * Stone per second for each quarry level; level 10 gives 1.9 per second.
 */
const val QUARRY_RATE = 0.19

/**
 * Gold per second for each goldmine level; level 10 gives 0.3 per second.
 */
const val GOLDMINE_RATE = 0.03

/**
 * Market bonus per level, added to 1.0 in CityState.yieldMultiplier; level 5 gives a multiplier of
 * 1.6 and the text "+60%".
 */
const val MARKET_YIELD = 0.12

/**
 * Offline hours at warehouse level 0, and each warehouse level adds one hour; level 3 gives 5 h,
 * which is 18000 s in CityState.offlineCapSeconds.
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
    // The branches are checked from the highest threshold down, so the first match wins. Levels
    // 1–2 give 1 block, 3–4 give 2, and 5 or more give 3. Zero and negative levels fall through to
    // 0.
    towerLevel >= 5 -> 3
    towerLevel >= 3 -> 2
    towerLevel >= 1 -> 1
    else -> 0
}

/** Offline-Ertrag der Akademie. */
fun offlineEfficiencyFor(academyLevel: Int): Double =
    (0.35 + 0.065 * academyLevel).coerceAtMost(1.0)

/**
 * Registry of every building. CityState reads the order of all when it sums totalLevels, and it
 * reads maxLevel and requirement for unlocking and maxing.
 */
object Buildings {

    // A requirement pair is read by CityState as (prerequisite building, minimum level of it); a
    // definition without one is unlocked from the start.
    val all: List<BuildingDef> = listOf(
        BuildingDef(
            BuildingId.SAWMILL, "Sägewerk", "🪚",
            "Produziert dauerhaft Holz – auch wenn die App geschlossen ist.",
            maxLevel = 30, baseCost = Cost(wood = 29.0), growth = 1.26,
            goldFromLevel = 3, goldSeed = 3.0,
            effect = { "${rate(it * SAWMILL_RATE)} Holz/s" },
        ),
        BuildingDef(
            BuildingId.QUARRY, "Steinbruch", "⛏️",
            "Baut Stein ab, den Grundstoff für alle größeren Gebäude.",
            maxLevel = 30, baseCost = Cost(wood = 161.0, stone = 17.0), growth = 1.30,
            requirement = BuildingId.SAWMILL to 3,
            goldFromLevel = 3, goldSeed = 4.0,
            lateFrom = 16, lateGrowth = 1.265,
            effect = { "${rate(it * QUARRY_RATE)} Stein/s" },
        ),
        BuildingDef(
            BuildingId.GOLDMINE, "Goldmine", "💎",
            "Fördert Gold – die Währung für Rettungen und Spitzengebäude.",
            maxLevel = 25, baseCost = Cost(stone = 253.0, gold = 23.0), growth = 1.36,
            requirement = BuildingId.QUARRY to 4,
            lateFrom = 11, lateGrowth = 1.25,
            effect = { "${rate(it * GOLDMINE_RATE)} Gold/s" },
        ),
        BuildingDef(
            BuildingId.WAREHOUSE, "Lagerhaus", "🏚️",
            "Erhöht das Lagerlimit der passiven Produktion und die Offline-Zeit.",
            maxLevel = 20, baseCost = Cost(wood = 104.0, stone = 35.0), growth = 1.33,
            goldFromLevel = 3, goldSeed = 4.0,
            effect = { "Lager ${formatAmount(warehouseCap(it))} · ${OFFLINE_BASE_HOURS + it} h offline" },
        ),
        BuildingDef(
            BuildingId.WORKSHOP, "Werkstatt", "🔨",
            "Mehr Steine zur Auswahl und mehr Punkte pro Zug.",
            maxLevel = 12, baseCost = Cost(wood = 299.0, stone = 92.0), growth = 1.42,
            requirement = BuildingId.QUARRY to 2,
            goldFromLevel = 3, goldSeed = 6.0,
            effect = { "${traySlotsFor(it)} Block-Slots, ${pct(0.05 * it)} Punkte" },
        ),
        BuildingDef(
            BuildingId.WATCHTOWER, "Wachturm", "🗼",
            "Zeigt die kommenden Steine – Planung statt Glück.",
            maxLevel = 5, baseCost = Cost(stone = 173.0, gold = 9.0), growth = 1.75,
            requirement = BuildingId.QUARRY to 3,
            effect = {
                when (previewFor(it)) {
                    // Zero and one get their own wording for the singular. Every other count calls
                    // previewFor a second time to put the number into the plural text.
                    0 -> "Keine Vorschau"
                    1 -> "Vorschau: 1 Stein"
                    else -> "Vorschau: ${previewFor(it)} Steine"
                }
            },
        ),
        BuildingDef(
            BuildingId.MARKET, "Marktplatz", "🏪",
            "Handelt aufgelöste Reihen zu besseren Preisen ein.",
            maxLevel = 25, baseCost = Cost(wood = 368.0, gold = 5.0), growth = 1.38,
            requirement = BuildingId.SAWMILL to 5,
            lateFrom = 11, lateGrowth = 1.25,
            effect = { "${pct(MARKET_YIELD * it)} Ressourcen aus Reihen" },
        ),
        BuildingDef(
            BuildingId.FORGE, "Schmiede", "⚒️",
            "Schmiedet Hämmer: entfernt einzelne Blöcke im Run.",
            maxLevel = 5, baseCost = Cost(stone = 460.0, gold = 40.0), growth = 1.8,
            requirement = BuildingId.GOLDMINE to 2,
            effect = { "$it Hammer pro Runde" },
        ),
        BuildingDef(
            BuildingId.TAVERN, "Taverne", "🍺",
            "Wirbt neue Steinlieferungen an: tauscht das Tray komplett aus.",
            maxLevel = 5, baseCost = Cost(wood = 690.0, gold = 29.0), growth = 1.8,
            requirement = BuildingId.WORKSHOP to 2,
            effect = { "$it Tray-Tausch pro Runde" },
        ),
        BuildingDef(
            BuildingId.ACADEMY, "Akademie", "📚",
            "Optimiert die Abläufe: mehr Ertrag aus der Offline-Zeit.",
            maxLevel = 10, baseCost = Cost(stone = 575.0, gold = 58.0), growth = 1.5,
            requirement = BuildingId.GOLDMINE to 1,
            effect = { "${(offlineEfficiencyFor(it) * 100).toInt()}% Offline-Ertrag" },
        ),
    )

    // Built once, when the object is first used. If two definitions shared an id, associateBy
    // would keep the later one.
    private val byId = all.associateBy { it.id }

    // getValue throws NoSuchElementException for an id that has no entry in all, instead of
    // returning null.
    fun def(id: BuildingId): BuildingDef = byId.getValue(id)
}
