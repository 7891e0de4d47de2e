package com.example.idelblock.game

/** Position eines gezogenen Teilestücks (Bildschirm-Pixel) und sein Zielfeld auf dem Brett. */
data class DragGeometry(val topLeftX: Float, val topLeftY: Float, val row: Int, val col: Int)
