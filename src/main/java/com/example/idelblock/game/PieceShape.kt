package com.example.idelblock.game

/** Eine Form aus Offsets [Cell] relativ zur Ursprungsecke. */
data class PieceShape(val id: Int, val name: String, val cells: List<Cell>, val weight: Int) {
    /**
     * maxOf throws on an empty cell list; columns 0..2 give width 3.
     */
    val width: Int = (cells.maxOf { it.col } + 1)
    val height: Int = (cells.maxOf { it.row } + 1)
    val size: Int = cells.size
}
