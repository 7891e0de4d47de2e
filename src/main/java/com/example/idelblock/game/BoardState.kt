/*
 * Immutable snapshot of an 8x8 board with a colour value and a bonus code for each cell, both
 * stored as flat lists indexed row by row.
 */
package com.example.idelblock.game

data class BoardState(
    // 64 Zellen, Index = row * 8 + col. 0 = leer.
    val cells: List<Int> = List(64) { 0 },
    // Bonus-Element je Zelle (0 = kein Bonus, 1..N = PieceBonus.ordinal + 1)
    val bonusCells: List<Int> = List(64) { 0 }
) {
    fun get(row: Int, col: Int): Int = cells[row * BOARD_SIZE + col]
    fun isFilled(row: Int, col: Int): Boolean = get(row, col) != 0
    fun bonusAt(row: Int, col: Int): PieceBonus? = bonusAtIndex(row * BOARD_SIZE + col)
    fun bonusAtIndex(index: Int): PieceBonus? {
        val v = bonusCells[index]
        // Codes are ordinal + 1, so 0 means no bonus and code 3 maps to entries[2], GOLD.
        return if (v == 0) null else PieceBonus.entries[v - 1]
    }
    val filledCount: Int get() = cells.count { it != 0 }
    val isClear: Boolean get() = cells.all { it == 0 }
}
