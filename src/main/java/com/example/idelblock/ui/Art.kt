package com.example.idelblock.ui

import androidx.compose.ui.graphics.Color

/**
 * Feste Farben für die Artworks, unabhängig von der App-Palette.
 */
private object Art {
    // Holz
    val woodLight = Color(0xFFDCA868)
    /**
     * The object is private at file level, so only code in this file can read these colors.
     */
    val woodMid = Color(0xFFB57A3C)
    val woodDark = Color(0xFF7E5220)
    val woodDeep = Color(0xFF4E3113)

    // Dach
    val roofLight = Color(0xFFD87A62)
    /**
     * The unsuffixed name is the middle tone of its ramp, between the Light and Dark variants, as
     * with metal and gold.
     */
    val roof = Color(0xFFB9503C)

    val roofDark = Color(0xFF87362A)

    // Metall
    val metalLight = Color(0xFFDDE4EE)

    val metal = Color(0xFFA6B2C3)

    val metalDark = Color(0xFF6E7A8B)

    val metalDeep = Color(0xFF454E5B)

    // Stein
    val stoneLight = Color(0xFFB0AFA6)
    val stoneDark = Color(0xFF62615A)
    val stoneDeep = Color(0xFF3F3E39)

    // Gold / Licht
    val goldLight = Color(0xFFFFE9A3)


    val gold = Color(0xFFFFC53D)

    val goldDark = Color(0xFFC58C0F)

    // Feuer
    val emberCore = Color(0xFFFFF6D2)
    /**
     * Fire tones run from palest to deepest: emberCore, flameHot, flame, flameDeep.
     */
    val flameHot = Color(0xFFFFD24A)

    val flame = Color(0xFFFF8A3D)

    val flameDeep = Color(0xFFDD4F24)

    // Glas / Pergament / Tinte
    val warmLight = Color(0xFFFFD98A)

    val glass = Color(0xFF9BD3F0)
    val glassDeep = Color(0xFF3F7593)

    val leafDark = Color(0xFF3A7433)

    val cream = Color(0xFFF7E9CD)
    val creamDark = Color(0xFFD3BC94)

    val ink = Color(0xFF33251A)

    // Universal
    val shadow = Color(0xFF000000)
}
