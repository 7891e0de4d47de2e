/*
 * Converts a board tap into a cell and passes it to the hammer or bomb action, whichever mode is
 * on.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.idelblock.GameViewModel
import com.example.idelblock.game.BOARD_SIZE

internal class PuzzleScreenBoardTapHandler(
    private val vm: GameViewModel
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            // The board is 8 cells wide.
            val cellPx = size.width / BOARD_SIZE.toFloat()
            // Truncation picks the cell: an 800px-wide board gives 100px cells, so y=250 is row 2.
            val row = (offset.y / cellPx).toInt()
            val col = (offset.x / cellPx).toInt()
            // Hammer is checked first, so it wins if both modes are on.
            when {
                vm.hammerMode -> vm.useHammer(row, col)
                vm.bombMode -> vm.useBomb(row, col)
                else -> {}
            }
        }
    }
}
