/*
 * Defines a dark and a light colour set for the game UI and a composition local that hands the
 * active set to composables, with the dark set as its default. The `palette` getter reads that
 * local during composition. `lerpPalette` builds an in-between set by blending each colour from
 * light to dark and records the blend position in `darkness`, and a caller can provide the result
 * through `LocalGamePalette`.
 */
package com.example.idelblock.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/**
 * `darkness` of 1 marks this as the fully dark end, which `lerpPalette` returns for a fraction of
 * 1 or more; `scrim` and `overlay` have alpha below full so content stays partly visible behind
 * them.
 */
val DarkPalette = GamePalette(
    screen = Color(0xFF121729),
    panel = Color(0xFF1B2136),
    panelHigh = Color(0xFF232B47),
    panelLocked = Color(0xFF161B2E),
    panelAccent = Color(0xFF1F2A4A),
    boardBg = Color(0xFF1B2136),
    hole = Color(0xFF262E4A),
    textPrimary = Color(0xFFF2F5FF),
    textSecondary = Color(0xFFB9C3E0),
    textMuted = Color(0xFF7C86A8),
    textDisabled = Color(0xFF6B7490),
    accent = Color(0xFF4FC3F7),
    onAccent = Color(0xFF10182B),
    gold = Color(0xFFFFCA28),
    green = Color(0xFF7BE495),
    danger = Color(0xFFEF5350),
    dangerSoft = Color(0xFFEF9A9A),
    track = Color(0xFF2E3757),
    disabledSurface = Color(0xFF2A3252),
    scrim = Color(0xE00B0F1C),
    overlay = Color(0xF01B2136),
    earth = Color(0xFF33271B),
    earthDeep = Color(0xFF1E1710),
    wood = Color(0xFF8A5A2B),
    woodDark = Color(0xFF573718),
    rock = Color(0xFF4C4841),
    sky = Color(0xFF1E2A46),
    grass = Color(0xFF3E7A45),
    upgrade = Color(0xFF4CAF50),
    upgradeDark = Color(0xFF2A6E2E),
    darkness = 1f,
)

/**
 * `darkness` of 0 marks this as the light end, returned by `lerpPalette` for a fraction of 0 or
 * less.
 */
val LightPalette = GamePalette(
    screen = Color(0xFFEFF3FC),
    panel = Color(0xFFFFFFFF),
    panelHigh = Color(0xFFE4EAF8),
    panelLocked = Color(0xFFE7EBF4),
    panelAccent = Color(0xFFDFEDFC),
    boardBg = Color(0xFFE2E8F6),
    hole = Color(0xFFCFD8EC),
    textPrimary = Color(0xFF121828),
    textSecondary = Color(0xFF3C4866),
    textMuted = Color(0xFF6F7893),
    textDisabled = Color(0xFFA3ABC0),
    accent = Color(0xFF1782D4),
    onAccent = Color(0xFFFFFFFF),
    gold = Color(0xFFCE8A00),
    green = Color(0xFF1F8A4C),
    danger = Color(0xFFD23B36),
    dangerSoft = Color(0xFFB4433F),
    track = Color(0xFFC7D1E8),
    disabledSurface = Color(0xFFDBE2F1),
    scrim = Color(0xE6DDE4F2),
    overlay = Color(0xF0FFFFFF),
    earth = Color(0xFFD3AE7E),
    earthDeep = Color(0xFFB98F5F),
    wood = Color(0xFFB0762F),
    woodDark = Color(0xFF7E5220),
    rock = Color(0xFFA8A398),
    sky = Color(0xFF8FC6F0),
    grass = Color(0xFF5FAE5F),
    upgrade = Color(0xFF46A64A),
    upgradeDark = Color(0xFF2F7A33),
    darkness = 0f,
)

/**
 * With no provider above it, readers get `DarkPalette`; providing a new value recomposes the
 * composables that read it.
 */
val LocalGamePalette = compositionLocalOf { DarkPalette }

val palette: GamePalette
    /**
     * Can be read only from composable code, and gives the nearest provided palette.
     */
    @Composable get() = LocalGamePalette.current

/** Blends every colour from the light palette (0) to the dark palette (1). */
fun lerpPalette(fraction: Float): GamePalette {
    // Clamping keeps the blend within the two palettes, so 1.4 acts as 1 and -0.2 acts as 0.
    val t = fraction.coerceIn(0f, 1f)
    // The two ends return the shared palette objects without allocating, and with exact colours
    // rather than interpolated ones.
    if (t <= 0f) return LightPalette
    if (t >= 1f) return DarkPalette
    // Picks one colour from both palettes via the selector and blends them, so at t = 0.25 each
    // colour lies a quarter of the way from its light value toward its dark value, alpha included.
    fun c(get: GamePalette.() -> Color) = lerp(LightPalette.get(), DarkPalette.get(), t)
    // A colour added to `GamePalette` has to be listed here as well to be blended, and `darkness`
    // carries the clamped fraction, e.g. 0.25.
    return GamePalette(
        screen = c { screen },
        panel = c { panel },
        panelHigh = c { panelHigh },
        panelLocked = c { panelLocked },
        panelAccent = c { panelAccent },
        boardBg = c { boardBg },
        hole = c { hole },
        textPrimary = c { textPrimary },
        textSecondary = c { textSecondary },
        textMuted = c { textMuted },
        textDisabled = c { textDisabled },
        accent = c { accent },
        onAccent = c { onAccent },
        gold = c { gold },
        green = c { green },
        danger = c { danger },
        dangerSoft = c { dangerSoft },
        track = c { track },
        disabledSurface = c { disabledSurface },
        scrim = c { scrim },
        overlay = c { overlay },
        earth = c { earth },
        earthDeep = c { earthDeep },
        wood = c { wood },
        woodDark = c { woodDark },
        rock = c { rock },
        sky = c { sky },
        grass = c { grass },
        upgrade = c { upgrade },
        upgradeDark = c { upgradeDark },
        darkness = t,
    )
}
