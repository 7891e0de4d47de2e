package com.example.idelblock.game

/** Zelle innerhalb eines Teilestücks (lokale Koordinaten, links-oben = Ursprung). */
data class Cell(val row: Int, val col: Int)
