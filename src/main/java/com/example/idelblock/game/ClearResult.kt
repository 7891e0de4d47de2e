/*
 * Outcome of clearing lines: the resulting board, cleared row and column indices, and their cells.
 */
package com.example.idelblock.game

data class ClearResult(
    val board: BoardState,
    val rows: List<Int>,
    val cols: List<Int>,
    val clearedCells: Set<Int>,
    val clearedBonuses: List<PieceBonus> = emptyList()
) {
    val lineCount: Int get() = rows.size + cols.size
}
