/*
 * Lists the seven ground effect values: NONE and six named surface kinds.
 */
package com.example.idelblock.meta

enum class GroundEffect {
    NONE,
    SNOW,
    SAND,
    MOSS,
    EMBERS,
    PETALS,
    LEAVES,
}
