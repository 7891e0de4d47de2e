/*
 * Accumulates lifetime play statistics in an immutable record that derives per-round and per-piece
 * ratios, with helpers that map timestamps to local day indices and format durations and decimals
 * for display.
 */
package com.example.idelblock.meta

import java.util.Locale
import java.util.TimeZone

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
     * Uses truncating integer division, so a totalScore of 10 over 3 rounds gives 3, and zero
     * rounds give 0 instead of dividing by zero.
     */
    val averageScore: Long
        get() = if (roundsPlayed <= 0) 0L else totalScore / roundsPlayed

    val linesPerRound: Double
        get() = if (roundsPlayed <= 0) 0.0 else linesCleared.toDouble() / roundsPlayed

    /**
     * Gives lines per placed piece, or 0.0 when no piece was placed.
     */
    val clearRate: Double
        get() = if (piecesPlaced <= 0L) 0.0 else linesCleared.toDouble() / piecesPlaced
}

/** Index des Zeitzonen-lokalen Tages (Epoch-Tage). */
fun localDayOf(epochMillis: Long): Long {
    // getOffset at that instant includes daylight saving, so day boundaries fall on local
    // midnight.
    val offset = TimeZone.getDefault().getOffset(epochMillis).toLong()
    return (epochMillis + offset) / 86_400_000L
}

fun formatDuration(millis: Long): String {
    val minutes = millis / 60_000
    val hours = minutes / 60
    val days = hours / 24
    // Picks the largest nonzero unit, so 90,061,000 ms gives 1501 min, 25 h and 1 day, shown as "1
    // T 1 h".
    return when {
        days > 0 -> "$days T ${hours % 24} h"
        hours > 0 -> "$hours h ${minutes % 60} min"
        minutes > 0 -> "$minutes min"
        else -> "${millis / 1000} s"
    }
}

/**
 * Locale.US keeps a dot separator, so 3.14159 gives "3.1".
 */
fun formatDecimal(value: Double, digits: Int = 1): String =
    String.format(Locale.US, "%.${digits}f", value)
