package com.example.idelblock.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Stateless with no fields. It only consumes taps and keeps no state.
 */
internal class TutorialOverlayTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Swallow empty taps so they don't fall through to the content
        // behind the overlay.
        detectTapGestures(onTap = { })
    }
}
