/*
 * Defines a daily reward table and a rotating list of discounted deals. The daily lookup clamps
 * its index, and the deal lookup wraps a day number, so any integer picks an entry without
 * throwing.
 */
package com.example.idelblock.meta

// ── Daily rewards (7-day cycle) ────────────────────────────────────────

const val DAILY_CYCLE = 7

/**
 * There are seven entries in day order, matching DAILY_CYCLE, so list index 0 holds the entry
 * whose leading number is 1.
 */
val DAILY_REWARDS: List<DailyReward> = listOf(
    DailyReward(1, gold = 250.0, stone = 80.0),
    DailyReward(2, wood = 60.0),
    DailyReward(3, crystals = 5),
    DailyReward(4, rerolls = 2),
    DailyReward(5, wood = 160.0, bombs = 1),
    DailyReward(6, crystals = 3, hammers = 1),
    DailyReward(7, wood = 300.0, crystals = 15, rerolls = 2, bombs = 2, hammers = 1),
)

/**
 * cycleIndex is zero-based, and values out of range are clamped rather than failing: -3 gives the
 * first entry and 9 gives the seventh.
 */
fun dailyRewardFor(cycleIndex: Int): DailyReward =
    DAILY_REWARDS[cycleIndex.coerceIn(0, DAILY_REWARDS.lastIndex)]

// ── Deals of the day (rotating by day) ─────────────────────────────────

private val DEALS: List<DailyDeal> = listOf(
    DailyDeal(
        "deal_toolbox", "Werkzeugkiste", "Drei Hämmer und zwei Tray-Tausche für die nächsten Runden",
        icon = "🧰", crystals = 12, normalCrystals = 20,
        hammers = 3, rerolls = 2,
    ),
    DailyDeal(
        "deal_supply", "Nachschubkarren", "Volle Ladung Holz und Stein direkt ins Lager",
        icon = "🛒", crystals = 10, normalCrystals = 18,
        wood = 2500.0, stone = 1200.0,
    ),
    DailyDeal(
        "deal_vault", "Goldtresor", "Ein Batzen Gold für den nächsten großen Ausbau",
        icon = "🏦", crystals = 14, normalCrystals = 24,
        gold = 900.0,
    ),
    DailyDeal(
        "deal_demolition", "Sprengkommando", "Zwei Bomben und zwei Rückschritte",
        icon = "💥", crystals = 16, normalCrystals = 28,
        bombs = 2, undos = 2,
    ),
    DailyDeal(
        "deal_prospector", "Schürfglück", "Kristalle plus eine Handvoll Gold",
        icon = "⛏️", crystals = 18, normalCrystals = 30,
        gold = 400.0, grantCrystals = 12,
    ),
)

/** The deal of the day for a given day number; negative days wrap around. */
fun dealOfDay(day: Long): DailyDeal {
    // Adding the size after the first remainder turns a negative remainder into a valid index. Day
    // -1 gives -1 % 5 = -1, then (-1 + 5) % 5 = 4, the last deal, and day 12 gives 2.
    val idx = (((day % DEALS.size) + DEALS.size) % DEALS.size).toInt()
    return DEALS[idx]
}
