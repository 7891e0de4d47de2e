/*
 * Holds an immutable map of building levels and computes every city value from it on demand:
 * resource rates, storage caps, offline limits, in-run bonuses, rescue prices and upgrade
 * prerequisites. Nothing is cached. Each getter reads the map and applies the shared formulas and
 * constants from Buildings.kt, so a state returned by withLevel shows the new values at once.
 */
package com.example.idelblock.meta

import kotlin.math.pow

data class CityState(val levels: Map<BuildingId, Int> = emptyMap()) {

    /**
     * An id missing from the map counts as level 0, so the default empty map means nothing is
     * built.
     */
    fun level(id: BuildingId): Int = levels[id] ?: 0

    /**
     * Returns a new state and leaves this one unchanged; the level is not clamped to 0 or to
     * maxLevel.
     */
    fun withLevel(id: BuildingId, level: Int): CityState =
        copy(levels = levels + (id to level))

    // ---- Ressourcen-Raten (offline und im Spiel) ----
    val woodPerSec: Double get() = level(BuildingId.SAWMILL) * SAWMILL_RATE
    val stonePerSec: Double get() = level(BuildingId.QUARRY) * QUARRY_RATE
    val goldPerSec: Double get() = level(BuildingId.GOLDMINE) * GOLDMINE_RATE

    // ---- Lagerkapazitäten ----
    val capWood: Double get() = warehouseCap(level(BuildingId.WAREHOUSE))
    /**
     * Stone and gold caps derive from the wood cap, so only the warehouse level moves all three.
     */
    val capStone: Double get() = capWood * STONE_CAP_FACTOR
    val capGold: Double get() = capWood * GOLD_CAP_FACTOR

    fun capFor(type: ResourceType): Double = when (type) {
        ResourceType.WOOD -> capWood
        ResourceType.STONE -> capStone
        ResourceType.GOLD -> capGold
    }

    fun ratePerSec(type: ResourceType): Double = when (type) {
        ResourceType.WOOD -> woodPerSec
        ResourceType.STONE -> stonePerSec
        ResourceType.GOLD -> goldPerSec
    }

    /** Maximale Offline-Zeit in Sekunden. */
    val offlineCapSeconds: Long get() = (OFFLINE_BASE_HOURS + level(BuildingId.WAREHOUSE)) * 3600L
    /**
     * Academy level 0 gives 0.35, level 4 gives 0.61, and level 10 reaches exactly 1.0, where the
     * cap applies.
     */
    val offlineEfficiency: Double get() = offlineEfficiencyFor(level(BuildingId.ACADEMY))

    // ---- Laufweite Effekte ----
    val traySlots: Int get() = traySlotsFor(level(BuildingId.WORKSHOP))
    /**
     * Workshop level 4 gives 1.2, which matches the "+20%" in the workshop effect text.
     */
    val scoreMultiplier: Double get() = 1.0 + 0.05 * level(BuildingId.WORKSHOP)
    val previewCount: Int get() = previewFor(level(BuildingId.WATCHTOWER))
    val yieldMultiplier: Double get() = 1.0 + MARKET_YIELD * level(BuildingId.MARKET)
    /**
     * One charge per building level, so an unbuilt forge or tavern gives none.
     */
    val hammerCharges: Int get() = level(BuildingId.FORGE)
    val rerollCharges: Int get() = level(BuildingId.TAVERN)

    /** Gold kostet die n-te Rettung einer Partie: 40, 80, 160, … */
    fun rescueCost(usedInRun: Int): Cost =
        Cost(gold = 40.0 * 2.0.pow(usedInRun))

    // ---- Voraussetzungen & Stufen ----
    fun isUnlocked(id: BuildingId): Boolean {
        val req = Buildings.def(id).requirement ?: return true
        return level(req.first) >= req.second
    }

    /** Menschenlesbare Freischalt-Voraussetzung, falls noch gesperrt. */
    fun requirementText(id: BuildingId): String? {
        val req = Buildings.def(id).requirement ?: return null
        // Returns null both when there is no requirement and when it is met, so a null result
        // means the building is unlocked.
        if (level(req.first) >= req.second) return null
        return "Benötigt ${Buildings.def(req.first).name} Stufe ${req.second}"
    }

    /**
     * Uses >= so a level stored above maxLevel also counts as maxed.
     */
    fun isMaxed(id: BuildingId): Boolean = level(id) >= Buildings.def(id).maxLevel

    /**
     * Null once maxed; otherwise the cost is taken for the current level, not the target level.
     */
    fun nextCost(id: BuildingId): Cost? =
        if (isMaxed(id)) null else Buildings.def(id).costFor(level(id))

    /**
     * Sums only over the catalogue, so map entries for ids outside Buildings.all are ignored.
     */
    val totalLevels: Int get() = Buildings.all.sumOf { level(it.id) }
}
