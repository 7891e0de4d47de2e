package com.example.idelblock.meta

/**
 * Fortschritt: XP-Kurve, Pass und was davon schon abgeholt ist.
 */
data class Progression(
    val xp: Long = 0,
    val claimedLevel: Int = 1,
    val passOwned: Boolean = false,
    val claimedPassLevel: Int = 0,
) {
    /**
     * Recomputed from xp on each read and capped at MAX_LEVEL.
     */
    val level: Int get() = levelForXp(xp)
    val xpIntoLevel: Long get() = xp - totalXpForLevel(level)
    val xpForLevel: Long get() = xpToNext(level)
    /**
     * At MAX_LEVEL, xpIntoLevel can exceed xpForLevel, so the value is clamped to 1.
     */
    val levelProgress: Float get() = (xpIntoLevel.toDouble() / xpForLevel).toFloat().coerceIn(0f, 1f)
    /**
     * claimedLevel starts at 1, so a fresh player has nothing unclaimed. The pass starts at 0.
     */
    val unclaimedLevels: Int get() = (level - claimedLevel).coerceAtLeast(0)
    val unclaimedPassLevels: Int get() = if (passOwned) (level - claimedPassLevel).coerceAtLeast(0) else 0
    val hasRewards: Boolean get() = unclaimedLevels > 0 || unclaimedPassLevels > 0
}
