package com.example.idelblock.ui

import com.example.idelblock.game.BoardState
import com.example.idelblock.game.Piece
import com.example.idelblock.game.clearFullLines
import com.example.idelblock.game.withPiece

/**
 * Cache der Zellen, die beim Ablegen eines Teils an einer Drag-Position geleert würden.
 * Rechnet nur neu, wenn sich Brett, Teil oder Position ändern.
 */
internal class PreviewCache {
    private var board: BoardState? = null
    private var uid: Long = -1
    private var row: Int = -1
    private var col: Int = -1
    var cells: Set<Int> = emptySet()
        private set

    fun get(board: BoardState, piece: Piece?, row: Int, col: Int): Set<Int> {
        if (piece == null) {
            // Resetting uid to -1 makes the next non-null piece recompute even at the same board
            // and position.
            cells = emptySet(); uid = -1
            return cells
        }
        // Board is compared by identity, so an equal but new BoardState instance still recomputes.
        if (this.board === board && this.uid == piece.uid && this.row == row && this.col == col) {
            return cells
        }
        this.board = board
        this.uid = piece.uid
        this.row = row
        this.col = col
        // Places the piece first, then collects the cells of every line that becomes full.
        cells = board.withPiece(piece, row, col).clearFullLines().clearedCells
        return cells
    }
}
