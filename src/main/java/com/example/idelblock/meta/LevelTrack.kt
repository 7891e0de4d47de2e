/*
 * Maps a level number to its free-track and premium-track rewards, where milestone multiples or
 * fixed levels override a default.
 */
package com.example.idelblock.meta

/**
 * Belohnungs-Pfade je Level: Free und Premium.
 */
object LevelTrack {
    /**
     * Branches are checked from the top, so the largest divisor wins. For example, level 50
     * matches % 25 before % 10, which gives 25 crystals, 400 gold and one bomb. Levels of zero or
     * below get an empty reward.
     */
    fun free(level: Int): LevelReward = when {
        level <= 0 -> LevelReward()
        level % 25 == 0 -> LevelReward(crystals = 25, gold = 400.0, bombs = 1)
        level % 10 == 0 -> LevelReward(crystals = 10, gold = 200.0, rerolls = 1)
        level % 5 == 0 -> LevelReward(crystals = 5, gold = 90.0, hammers = 1)
        level % 2 == 0 -> LevelReward(gold = 45.0, hammers = 1)
        else -> LevelReward(crystals = 1, gold = 30.0)
    }

    fun premium(level: Int): LevelReward = when (level) {
        0 -> LevelReward()
        3 -> LevelReward(crystals = 15, blockSkin = BlockSkin.AURORA)
        8 -> LevelReward(crystals = 20, boardTheme = BoardTheme.SLATE)
        14 -> LevelReward(crystals = 25, buildingSkin = BuildingSkin.BLOSSOM)
        22 -> LevelReward(crystals = 30, boardTheme = BoardTheme.AURORA)
        30 -> LevelReward(crystals = 40, blockSkin = BlockSkin.MARBLE)
        else -> when {
            level % 5 == 0 -> LevelReward(crystals = 8, gold = 150.0, bombs = 1, undos = 1)
            level % 2 == 0 -> LevelReward(crystals = 4, gold = 80.0, rerolls = 1)
            else -> LevelReward(crystals = 3, gold = 60.0, hammers = 1)
        }
    }
}
