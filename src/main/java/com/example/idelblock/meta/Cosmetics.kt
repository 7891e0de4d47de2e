/*
 * Holds shop data and shop pricing: the crystal pack list, three fixed resource exchanges and the
 * gold rates for restocking. restockCost prices a refill of wood and stone against the caps the
 * caller passes in. Exchange.maxTimes counts how many whole trades the current resources can pay
 * for.
 */
package com.example.idelblock.meta

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

const val CRYSTALS_PER_RECORD = 5

const val LINES_PER_CRYSTAL = 50

/**
 * Gold for each missing unit of wood in restockCost; 1000 missing wood costs 30 gold.
 */
const val RESTOCK_GOLD_PER_WOOD = 0.03

/**
 * Gold for each missing unit of stone, five times the wood rate.
 */
const val RESTOCK_GOLD_PER_STONE = 0.15

val CRYSTAL_PACKS: List<CrystalPack> =
    listOf(
        CrystalPack("crystals_small", "Handvoll Kristalle", 50, 0, "1,99 €"),
        CrystalPack("crystals_medium", "Beutel Kristalle", 140, 15, "4,99 €", "Beliebt"),
        CrystalPack("crystals_large", "Truhe voller Kristalle", 320, 60, "9,99 €", "Bester Wert"),
        CrystalPack("crystals_huge", "Wagenladung Kristalle", 700, 200, "19,99 €"),
)

val EXCHANGES: List<Exchange> =
    listOf(
        Exchange("wood_stone", Cost(wood = 300.0), Cost(stone = 60.0), "Holz zu Stein"),
        Exchange("stone_gold", Cost(stone = 250.0), Cost(gold = 20.0), "Stein zu Gold"),
        Exchange("gold_wood", Cost(gold = 25.0), Cost(wood = 400.0), "Gold zu Holz"),
)

/** Kosten eines Nachschubs: 0,03 Gold/Holz + 0,15 Gold/Stein, mindestens der Grundpreis von [Supply.RESTOCK].
 *  Gibt null zurück, wenn beide Lager bereits voll sind. */
fun restockCost(resources: Resources, capWood: Double, capStone: Double): Cost? {
    // Stock above the cap counts as zero missing, not as a negative amount that would lower the
    // price.
    val missingWood = (capWood - resources.wood).coerceAtLeast(0.0)
    val missingStone = (capStone - resources.stone).coerceAtLeast(0.0)
    // When less than one unit of each is missing, there is no restock to offer.
    if (missingWood < 1.0 && missingStone < 1.0) return null
    // Example: 1000 wood and 200 stone missing give 30 + 30 = 60 gold, and ceil rounds any
    // fraction up.
    val gold = ceil(RESTOCK_GOLD_PER_WOOD * missingWood + RESTOCK_GOLD_PER_STONE * missingStone)
    // The base restock price is a floor, so a small gap still costs at least that much.
    return Cost(gold = max(Supply.RESTOCK.cost.gold, gold))
}

// ---- Helfer für UI und Logik ----
/** Wie oft sich der Tausch mit den vorhandenen Ressourcen höchstens ausführen lässt. */
fun Exchange.maxTimes(resources: Resources): Int {
    // Starts at Int.MAX_VALUE so each resource the exchange asks for can only lower the limit.
    var max = Int.MAX_VALUE
    // The 1e-9 nudge keeps a quotient that floating error puts just below a whole number from
    // losing a trade; 600 wood for 300 per trade gives 2.
    if (give.wood > 0) max = min(max, (resources.wood / give.wood + 1e-9).toInt())
    if (give.stone > 0) max = min(max, (resources.stone / give.stone + 1e-9).toInt())
    if (give.gold > 0) max = min(max, (resources.gold / give.gold + 1e-9).toInt())
    // If the exchange asks for nothing, no resource set a limit, and the result is 0 rather than
    // unlimited.
    return if (max == Int.MAX_VALUE) 0 else max
}
