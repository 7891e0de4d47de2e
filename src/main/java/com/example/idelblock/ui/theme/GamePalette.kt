/*
 * Holds one theme's full set of Compose colors plus a darkness level, from which dark mode and
 * block gloss strength are derived.
 */
package com.example.idelblock.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Derived values are recomputed on every read: darkness 0.5 gives isDark true and gloss 0.14 +
 * 0.05 = 0.19, while darkness 0 gives light mode and gloss 0.14.
 */
data class GamePalette(
    val screen: Color,
    val panel: Color,
    val panelHigh: Color,
    val panelLocked: Color,
    val panelAccent: Color,
    val boardBg: Color,
    val hole: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val textDisabled: Color,
    val accent: Color,
    val onAccent: Color,
    val gold: Color,
    val green: Color,
    val danger: Color,
    val dangerSoft: Color,
    val track: Color,
    val disabledSurface: Color,
    val scrim: Color,
    val overlay: Color,
    val earth: Color,
    val earthDeep: Color,
    val wood: Color,
    val woodDark: Color,
    val rock: Color,
    val sky: Color,
    val grass: Color,
    val upgrade: Color,
    val upgradeDark: Color,

    // Степень затемнения темы.
    val darkness: Float,
) {
    // Тёмной тема считается с середины затемнения.
    val isDark: Boolean get() = darkness >= 0.5f

    // Блик объёмного блока: растёт вместе с darkness, начиная с 0.14.
    val blockGloss: Float get() = 0.14f + darkness * 0.10f
}
