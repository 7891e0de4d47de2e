@file:JvmName("PieceKt")

package com.example.idelblock.game

const val BLOCK_COLOR_COUNT = 7
