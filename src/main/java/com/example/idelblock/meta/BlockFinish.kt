package com.example.idelblock.meta

/** Wie ein einzelner Stein innerhalb eines Designs gezeichnet wird. */
enum class BlockFinish { GLOSSY, CANDY, NEON, GEM, WOOD, PIXEL, FROST, CIRCUIT, AURORA, MARBLE, LAVA, AMBER, FELT, MOSAIC, GALAXY, METAL }
