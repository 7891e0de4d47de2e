package com.example.idelblock.meta

/** Die zehn Gebäude der Insel. */
enum class BuildingId { SAWMILL, QUARRY, GOLDMINE, WAREHOUSE, WORKSHOP, WATCHTOWER, MARKET, FORGE, TAVERN, ACADEMY }
