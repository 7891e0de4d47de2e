package com.example.idelblock.ui

import androidx.compose.ui.graphics.Color

/** Aussehen des Spielfelds: Fläche, Löcher und optionaler Rahmen. */
internal data class BoardSkin(val surface: Color, val hole: Color, val frame: Color?)
