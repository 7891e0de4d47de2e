package com.example.idelblock.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Stateless with no fields, so one instance can be shared across recompositions.
 */
internal class GameOverOverlayTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Swallow taps on empty areas so they do not fall through
        // to the content behind the game-over screen.
        detectTapGestures(onTap = { })
    }
}
