package com.example.idelblock.game

const val BOARD_SIZE = 8

/**
 * Row-major index: (2, 3) maps to 2 * 8 + 3 = 19.
 */
fun indexOf(row: Int, col: Int): Int = row * BOARD_SIZE + col

fun BoardState.canPlace(shape: PieceShape, row: Int, col: Int): Boolean {
    for (cell in shape.cells) {
        val r = row + cell.row
        val c = col + cell.col
        // Bounds are checked before get, so an off-board offset rejects the spot instead of
        // reading outside the board.
        if (r !in 0 until BOARD_SIZE || c !in 0 until BOARD_SIZE) return false
        if (get(r, c) != 0) return false
    }
    return true
}

fun BoardState.canPlace(piece: Piece, row: Int, col: Int): Boolean {
    for (cell in piece.cells) {
        val r = row + cell.row
        val c = col + cell.col
        if (r !in 0 until BOARD_SIZE || c !in 0 until BOARD_SIZE) return false
        if (get(r, c) != 0) return false
    }
    return true
}

fun BoardState.hasAnyPlacement(shape: PieceShape): Boolean {
    // Only anchors where the shape's height and width fit are tried: a height of 3 gives rows
    // 0..5.
    for (r in 0..BOARD_SIZE - shape.height) {
        for (c in 0..BOARD_SIZE - shape.width) {
            if (canPlace(shape, r, c)) return true
        }
    }
    return false
}

fun BoardState.hasAnyPlacement(piece: Piece): Boolean = hasAnyPlacement(piece.shape)

/** Place a piece at (row, col). Does NOT clear lines or score. */
fun BoardState.withPiece(piece: Piece, row: Int, col: Int): BoardState {
    val next = cells.toMutableList()
    // The bonus list is copied only when the piece carries a bonus. Otherwise the existing list is
    // reused.
    val nextBonus = if (piece.bonus != null) bonusCells.toMutableList() else null
    for (cell in piece.cells) {
        val i = indexOf(row + cell.row, col + cell.col)
        // Stored values are shifted by one so that 0 always means an empty cell or no bonus.
        next[i] = piece.colorIndex + 1
        if (nextBonus != null) nextBonus[i] = piece.bonus!!.ordinal + 1
    }
    return BoardState(next, nextBonus ?: bonusCells)
}

/** Remove a single filled cell. */
fun BoardState.withoutCell(row: Int, col: Int): BoardState {
    if (!isFilled(row, col)) return this
    val next = cells.toMutableList()
    next[indexOf(row, col)] = 0
    val nextBonus = bonusCells.toMutableList(); nextBonus[indexOf(row, col)] = 0
    return BoardState(next, nextBonus)
}

/**
 * Detect full rows/columns and clear them. Cells belonging to multiple cleared
 * lines are counted once. Bonuses of the cleared cells are returned.
 */
fun BoardState.clearFullLines(): ClearResult {
    val fullRows = (0 until BOARD_SIZE).filter { r ->
        (0 until BOARD_SIZE).all { c -> isFilled(r, c) }
    }
    val fullCols = (0 until BOARD_SIZE).filter { c ->
        (0 until BOARD_SIZE).all { r -> isFilled(r, c) }
    }
    if (fullRows.isEmpty() && fullCols.isEmpty()) {
        return ClearResult(this, emptyList(), emptyList(), emptySet())
    }

    // A cell where a full row and a full column cross is added once, so one of each clears 15
    // cells, not 16.
    val cleared = LinkedHashSet<Int>()
    for (r in fullRows) for (c in 0 until BOARD_SIZE) cleared.add(indexOf(r, c))
    for (c in fullCols) for (r in 0 until BOARD_SIZE) cleared.add(indexOf(r, c))

    // Collect bonuses present in the cleared cells (capture BEFORE zeroing).
    val bonuses = cleared.mapNotNull { idx ->
        val b = bonusCells[idx]
        // Undoes the ordinal + 1 encoding used when placing.
        if (b == 0) null else PieceBonus.entries[b - 1]
    }

    val next = cells.toMutableList(); val nextBonus = bonusCells.toMutableList()
    for (i in cleared) { next[i] = 0; nextBonus[i] = 0 }
    return ClearResult(BoardState(next, nextBonus), fullRows, fullCols, cleared, bonuses)
}

/**
 * Clear a small area around (row, col): radius 1 by default (3x3).
 * Returns the new board and the indices of the cleared cells.
 */
fun BoardState.clearArea(row: Int, col: Int, radius: Int = 1): Pair<BoardState, Set<Int>> {
    val cleared = LinkedHashSet<Int>()
    val next = cells.toMutableList(); val nextBonus = bonusCells.toMutableList()
    for (r in (row - radius)..(row + radius)) {
        for (c in (col - radius)..(col + radius)) {
            if (r !in 0 until BOARD_SIZE || c !in 0 until BOARD_SIZE) continue
            val i = indexOf(r, c)
            if (next[i] != 0) { cleared.add(i); next[i] = 0; nextBonus[i] = 0 }
        }
    }
    // Returns the same instance when nothing was filled in the area.
    if (cleared.isEmpty()) return this to emptySet()
    return BoardState(next, nextBonus) to cleared
}

/**
 * Clear the [count] most "filled" rows (rows with the most filled cells).
 * Returns the new board and the indices of the filled cells that were cleared.
 */
fun BoardState.clearFullestRows(count: Int): Pair<BoardState, Set<Int>> {
    fun filledInRow(r: Int) = (0 until BOARD_SIZE).count { isFilled(r, it) }
    // The sort is stable, so ties keep the lower row first. Empty rows can be picked, but only
    // filled cells go into the result.
    val ranked = (0 until BOARD_SIZE).sortedByDescending { filledInRow(it) }.take(count)
    val cleared = LinkedHashSet<Int>()
    val next = cells.toMutableList(); val nextBonus = bonusCells.toMutableList()
    for (r in ranked) for (c in 0 until BOARD_SIZE) {
        if (next[indexOf(r, c)] != 0) cleared.add(indexOf(r, c))
        next[indexOf(r, c)] = 0; nextBonus[indexOf(r, c)] = 0
    }
    return BoardState(next, nextBonus) to cleared
}
