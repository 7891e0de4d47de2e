/*
 * Lets a tray piece be dragged onto the board. On start, the handler claims the shared dragIndex
 * and dragPointer states so only one piece is held at a time. Each drag delta moves the shared
 * drag position. On release, it places the piece at the cell dragTarget computes, or calls
 * rejectPlacement if no cell fits but the piece ended near the board. It then resets both shared
 * states to the -1 sentinels, and it does the same on cancel.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.idelblock.GameViewModel
import com.example.idelblock.game.Piece

/**
 * Drag handler for tray slot [slotIndex]. The shared states let only one piece be held at a time:
 * dragIndex >= 0 and dragPointer equal to that piece's uid.
 */
internal class PuzzleScreenDragHandler(
    private val piece: Piece?,
    private val toolActive: Boolean,
    private val slotIndex: Int,
    private val slotOrigins: SnapshotStateMap<Int, Offset>,
    private val vm: GameViewModel,
    private val dragIndex: MutableState<Int>,
    private val dragPointer: MutableState<Long>,
    private val dragPos: MutableState<Offset>,
    private val boardOrigin: MutableState<Offset>,
    private val boardCell: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // No detector is installed for an empty slot or while a tool is active, so such slots
        // ignore drags.
        if (piece == null || toolActive) return

        detectDragGestures(
            onDragStart = { offset ->
                // Ignore the drag if another piece is already being held.
                if (dragIndex.value >= 0 && dragPointer.value != piece.uid) {
                    // The shared state is left untouched, so this slot's later drag and end
                    // callbacks see a foreign uid and do nothing.
                    return@detectDragGestures
                }
                dragIndex.value = slotIndex
                dragPointer.value = piece.uid
                dragPos.value = (slotOrigins[slotIndex] ?: Offset.Zero) + offset
                vm.onPieceLifted()
            },
            onDrag = { change, amount ->
                change.consume()
                if (dragPointer.value == piece.uid) {
                    // The position accumulates deltas from the start point, which is the slot
                    // origin plus the touch offset.
                    dragPos.value += amount
                }
            },
            onDragEnd = {
                if (dragPointer.value != piece.uid) return@detectDragGestures
                val lifted = vm.tray.getOrNull(dragIndex.value)
                val target = dragTarget(
                    vm, dragIndex, dragPos, boardOrigin, boardCell
                )
                if (target != null) {
                    // The index is read before the reset below, which would clear it.
                    vm.placePiece(dragIndex.value, target.y, target.x)
                } else if (lifted != null &&
                    isNearBoard(geometry(dragPos, boardOrigin, boardCell, lifted))
                ) {
                    // A drop that misses a valid cell makes this call only when it lands near the
                    // board. Drops farther away make no view-model call.
                    vm.rejectPlacement()
                }
                dragIndex.value = -1
                dragPointer.value = -1L
            },
            onDragCancel = {
                if (dragPointer.value != piece.uid) return@detectDragGestures
                dragIndex.value = -1
                dragPointer.value = -1L
            }
        )
    }
}
