/*
 * Groups resources, city, settings, stats, cosmetics, boosters, progression, daily and quest state
 * into one immutable value; every field has a default, so SaveData() alone gives a fresh game.
 */
package com.example.idelblock.data

import com.example.idelblock.meta.Boosters
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.DailyState
import com.example.idelblock.meta.GameSettings
import com.example.idelblock.meta.GameStats
import com.example.idelblock.meta.Progression
import com.example.idelblock.meta.QuestState
import com.example.idelblock.meta.Resources

/**
 * Achievements form a set, so duplicate ids collapse; run stays null unless a RunSnapshot is
 * given.
 */
data class SaveData(
    val resources: Resources = Resources(),
    val city: CityState = CityState(),
    val settings: GameSettings = GameSettings(),
    val stats: GameStats = GameStats(),
    val cosmetics: CosmeticsState = CosmeticsState(),
    val boosters: Boosters = Boosters(),
    val progression: Progression = Progression(),
    val daily: DailyState = DailyState(),
    val quests: QuestState = QuestState(),
    val achievements: Set<String> = emptySet(),
    val tutorialSeen: Boolean = false,
    val lastSeen: Long = 0L,
    val run: RunSnapshot? = null,
) {
    /**
     * Uses the default lastSeen of 0 as the marker, so any nonzero timestamp ends first-start
     * status.
     */
    val isFirstStart: Boolean get() = lastSeen == 0L
}
