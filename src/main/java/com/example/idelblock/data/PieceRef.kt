/*
 * Identifies a piece by shape id and color index, with an optional bonus.
 */
package com.example.idelblock.data

import com.example.idelblock.game.PieceBonus

data class PieceRef(val shapeId: Int, val colorIndex: Int, val bonus: PieceBonus? = null)
