package com.example.idelblock.meta

/** Alles, was ein Erfolg braucht, um seinen Fortschritt zu messen. */
data class AchievementContext(
    val stats: GameStats,
    val city: CityState,
    val daily: DailyState,
    val progression: Progression,
    val cosmetics: CosmeticsState,
)
