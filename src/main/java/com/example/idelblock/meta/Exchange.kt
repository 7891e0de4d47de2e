package com.example.idelblock.meta

/**
 * One exchange recipe: hand one cost over, receive another.
 */
data class Exchange(
    val id: String,
    val give: Cost,
    val get: Cost,
    val note: String
)
