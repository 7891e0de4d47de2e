package com.example.idelblock.game

const val BLOCK_COLOR_COUNT = 7

/** Ein konkretes Teil im Spiel: Form + Farbe (+ optionales Bonus-Element). */
data class Piece(
    val uid: Long,
    val shape: PieceShape,
    val colorIndex: Int,
    val bonus: PieceBonus? = null
) {
    /**
     * Geometry comes only from the shape; colour and bonus never change the occupied cells.
     */
    val cells: List<Cell> get() = shape.cells
    val width: Int get() = shape.width
    val height: Int get() = shape.height
    val size: Int get() = shape.size
}
