package com.example.idelblock.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/** Length of the light/dark theme transition, in milliseconds. */
const val THEME_SWITCH_MILLIS = 900

/**
 * Wraps Material 3 with the game's palette. Changing [darkMode] animates a
 * darkness value between 0 (light) and 1 (dark); the palette is interpolated
 * from that value and provided through [LocalGamePalette], and the Material
 * color scheme is derived from the same palette, so both change together
 * frame by frame.
 */
@Composable
fun IdelBlockTheme(darkMode: Boolean, content: @Composable () -> Unit) {
    // Target jumps between 0 and 1 when darkMode changes; the value in between moves over
    // THEME_SWITCH_MILLIS, so each frame recomputes what follows.
    val darkness by animateFloatAsState(
        targetValue = if (darkMode) 1f else 0f,
        animationSpec = tween(THEME_SWITCH_MILLIS, easing = FastOutSlowInEasing),
        label = "darkness",
    )
    // Keyed on darkness, so the palette is rebuilt only while the transition is running.
    val palette = remember(darkness) { lerpPalette(darkness) }
    // Roles not overridden below keep the default light or dark scheme's values, so they switch in
    // one step when isDark flips, not gradually.
    val colors = remember(palette) {
        (if (palette.isDark) {
            darkColorScheme()
        } else {
            lightColorScheme()
        }).copy(
            primary = palette.accent,
            onPrimary = palette.onAccent,
            secondary = palette.gold,
            onSecondary = palette.onAccent,
            tertiary = palette.green,
            background = palette.screen,
            onBackground = palette.textPrimary,
            surface = palette.panel,
            onSurface = palette.textPrimary,
            surfaceVariant = palette.panelHigh,
            onSurfaceVariant = palette.textSecondary,
            error = palette.danger,
            outline = palette.track,
        )
    }

    // Content reads the same palette instance that built colors.
    CompositionLocalProvider(LocalGamePalette provides palette) {
        MaterialTheme(
            colorScheme = colors,
            typography = Typography,
            content = content,
        )
    }
}
