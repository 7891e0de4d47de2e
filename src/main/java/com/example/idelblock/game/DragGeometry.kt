package com.example.idelblock.game

import kotlin.math.floor

/** Position eines gezogenen Teilestücks (Bildschirm-Pixel) und sein Zielfeld auf dem Brett. */
data class DragGeometry(val topLeftX: Float, val topLeftY: Float, val row: Int, val col: Int)

/**
 * Abstand zwischen Finger und Stück (gemessen in Zellengrößen).
 */
const val DRAG_LIFT_CELLS = 1.35f

/**
 * Reine Zielfeld-Berechnung für ein gezogenes Stück. Das Stück wird um den Finger
 * zentriert und anschließend um [liftCells] Zellen nach oben verschoben.
 *
 * Liegt das Stück außerhalb des Bretts, kann (row,col) negativ sein.
 */
fun dragGeometry(
    fingerX: Float, fingerY: Float,
    boardX: Float, boardY: Float,
    cellSize: Float,
    pieceWidth: Int, pieceHeight: Int,
    liftCells: Float = DRAG_LIFT_CELLS
): DragGeometry? {
    // A zero or negative cell size would make the division meaningless, so there is no target.
    if (cellSize <= 0f) return null
    val topLeftX = fingerX - pieceWidth * cellSize / 2f
    // With liftCells 1.35 and 40 px cells, the piece sits 54 px above the finger.
    val topLeftY = fingerY - pieceHeight * cellSize / 2f - liftCells * cellSize
    // Adding 0.5 before floor snaps to the nearest cell: an offset of 2.6 cells gives col 3, and
    // -0.3 gives 0.
    val col = floor((topLeftX - boardX) / cellSize + 0.5f).toInt()
    val row = floor((topLeftY - boardY) / cellSize + 0.5f).toInt()
    return DragGeometry(topLeftX, topLeftY, row, col)
}
