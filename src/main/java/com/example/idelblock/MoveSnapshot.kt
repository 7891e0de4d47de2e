package com.example.idelblock

import com.example.idelblock.game.BoardState
import com.example.idelblock.game.Piece
import com.example.idelblock.meta.Resources

/** State captured for a move: board, trays, score, combo and the gains and counters. */
internal data class MoveSnapshot(
    val board: BoardState, val tray: List<Piece?>, val nextTray: List<Piece>,
    val score: Long, val combo: Int,
    val gain: Resources, val xp: Long, val lines: Int, val blocks: Int, val perfectClears: Int,
    val crystalsGained: Int = 0,
    val crystalsFromLines: Int, val achievements: Set<String>,
    val bestScore: Long, val recordRewarded: Boolean,
)
