package com.example.idelblock.meta

/**
 * Board themes pin their own surface, hole and frame colors over the active
 * design. CLASSIC sets no overrides and follows the design.
 */
enum class BoardTheme(
    val label: String,
    val description: String,
    val price: Price,
    /** Board grid + cell colors (ARGB); 0 keeps the active design's own. */
    val surface: Long,
    val hole: Long,
    /** Frame bar color (ARGB); 0 keeps the active design's own. */
    val frame: Long,
) {
    /**
     * CLASSIC passes 0 for surface, hole and frame, which means each colour falls back to the
     * active design. Any real override must carry a nonzero alpha byte, such as 0xFF3B2440.
     */
    CLASSIC("Klassisch", "Nimmt die Farben des Designs", Price.Free, 0, 0, 0),
    /**
     * The three colours after the price are surface, hole and frame, in that order.
     */
    SUNSET("Abendrot", "Warmes Violett mit kupfernem Rahmen", Price.Soft(Cost(gold = 550.0)),
        0xFF3B2440, 0xFF522F44, 0xFFD9834A),
    FOREST("Waldboden", "Tiefes Grün mit Moosrahmen", Price.Soft(Cost(gold = 850.0)),
        0xFF1E3324, 0xFF2C4732, 0xFF6FA24E),
    OCEAN("Tiefsee", "Dunkles Meeresblau mit sandfarbenem Rahmen", Price.Soft(Cost(gold = 1100.0)),
        0xFF0E2A3A, 0xFF173B50, 0xFFE0C58A),
    EMBER("Glutkern", "Tiefes Rot mit glimmendem Rahmen", Price.Crystals(75),
        0xFF2A1414, 0xFF3D1C1A, 0xFFFF7A2E),
    SLATE("Schiefer", "Kühler Stein mit heller Fuge", Price.Pass,
        0xFF272C33, 0xFF363C45, 0xFF8A94A3),
    AURORA("Polarnacht", "Tiefblau mit grün schimmerndem Rahmen", Price.Pass,
        0xFF141E36, 0xFF1F2C4C, 0xFF4AE0C8),
    ROSE("Rosenquarz", "Gedecktes Rosa mit hellem Quarzrahmen", Price.Crystals(120),
        0xFF3A2630, 0xFF52353F, 0xFFF2A7B8),
    MINT("Minzgarten", "Kühles Petrol mit minzgrünem Rahmen", Price.Crystals(150),
        0xFF15302B, 0xFF1F4640, 0xFF7FE8C8),
    OBSIDIAN("Obsidian", "Fast schwarzes Glas mit violettem Schimmer", Price.Crystals(200),
        0xFF0E0B12, 0xFF1D1726, 0xFFB06BFF),
    ROYAL("Königsblau", "Tiefes Königsblau mit goldenem Rahmen", Price.Crystals(260),
        0xFF10233F, 0xFF1A3358, 0xFFFFD25A),
    ;

    /**
     * Only CLASSIC returns false here. Every other theme sets its own colours.
     */
    val custom: Boolean get() = this != CLASSIC
}
