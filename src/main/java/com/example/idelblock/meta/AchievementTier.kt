/*
 * Defines three achievement tiers, each pairing a display label with a color value.
 */
package com.example.idelblock.meta

/** Stufe einer Erfolgs-Reihe. */
enum class AchievementTier(val label: String, val color: Long) {
    BRONZE("Bronze", 0xFFB87333),
    SILBER("Silber", 0xFFB8C4D0),
    GOLD("Gold", 0xFFFFC53D),
}
