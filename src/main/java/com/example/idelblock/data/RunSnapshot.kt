package com.example.idelblock.data

/** A mid-run state. */
data class RunSnapshot(
    val boardCells: List<Int>,
    // Defaults to 64 empty bonus cells.
    val bonusCells: List<Int> = List(64) { 0 },
    val tray: List<PieceRef?>,
    val nextTray: List<PieceRef>,
    val score: Long,
    val combo: Int,
    val hammers: Int,
    val rerolls: Int,
    val rescuesUsed: Int,
    // Whether this run has already earned its record bounty.
    val recordRewarded: Boolean = false,
)
