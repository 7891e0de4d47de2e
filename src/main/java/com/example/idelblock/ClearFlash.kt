package com.example.idelblock

/** A set of board cells being cleared, keyed by [id]. */
data class ClearFlash(val id: Long, val cells: Set<Int>)
