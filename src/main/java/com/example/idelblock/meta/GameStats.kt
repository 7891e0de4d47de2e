package com.example.idelblock.meta

data class GameStats(
    val playTimeMillis: Long = 0L,
    val longestSessionMillis: Long = 0L,
    val sessions: Int = 0,
    val firstPlayedAt: Long = 0L,
    val daysPlayed: Int = 0,
    val lastPlayedDay: Long = 0L,
    val offlineSeconds: Long = 0L,
    val roundsPlayed: Int = 0,
    val piecesPlaced: Long = 0L,
    val linesCleared: Long = 0L,
    val blocksCleared: Long = 0L,
    val bestScore: Long = 0L,
    val bestCombo: Int = 0,
    val bestLinesAtOnce: Int = 0,
    val totalScore: Long = 0L,
    val perfectClears: Int = 0,
    val woodEarned: Double = 0.0,
    val stoneEarned: Double = 0.0,
    val goldEarned: Double = 0.0,
    val goldSpent: Double = 0.0,
    val upgradesBought: Int = 0,
    val hammersUsed: Int = 0,
    val rerollsUsed: Int = 0,
    val rescuesBought: Int = 0,
    val bombsUsed: Int = 0,
    val undosUsed: Int = 0,
    val questsCompleted: Int = 0,
    val dailyClaims: Int = 0
) {
    /**
     * Integer division truncates, so 1000 over 3 rounds gives 333. Zero rounds yields 0 rather
     * than throwing on division by zero.
     */
    val averageScore: Long
        get() = if (roundsPlayed <= 0) 0L else totalScore / roundsPlayed

    /**
     * Double division keeps the fraction, so 7 lines over 2 rounds gives 3.5.
     */
    val linesPerRound: Double
        get() = if (roundsPlayed <= 0) 0.0 else linesCleared.toDouble() / roundsPlayed

    /**
     * Lines per piece, not a percentage, so 5 lines over 20 pieces gives 0.25.
     */
    val clearRate: Double
        get() = if (piecesPlaced <= 0L) 0.0 else linesCleared.toDouble() / piecesPlaced
}
