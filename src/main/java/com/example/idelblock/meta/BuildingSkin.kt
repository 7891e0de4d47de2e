/*
 * Defines the selectable island skins as an enum whose constants each carry display text, a price
 * and a fixed set of colour and effect parameters. Colours are hex Longs with the alpha byte
 * first, each paired with a separate float opacity. Nothing is computed here: consumers read the
 * fields of the chosen constant.
 */
package com.example.idelblock.meta

/**
 * Insel-Skins — rein visuelle Varianten: Schleier, Boden, Himmels-Tönung und Partikelart.
 */
enum class BuildingSkin(
    val label: String,
    val description: String,
    val price: Price,
    /** Schleier: Farbe oben → unten und Deckkraft. */
    val veilTop: Long, val veilBottom: Long, val veilAlpha: Float,
    /** Boden-Tönung und Deckkraft. */
    val groundTint: Long, val groundAlpha: Float,
    val skyTint: Long, val skyAlpha: Float,
    val ground: GroundEffect,
    val particles: Particles,
) {
    /**
     * Every colour is zero, every opacity is 0f and both effects are NONE, so this skin adds no
     * overlay. It is the only Price.Free entry.
     */
    CLASSIC(
        "Klassisch", "Die Insel, wie du sie kennst",
        Price.Free,
        0x00000000, 0x00000000, 0f,
        0x00000000, 0f, 0x00000000, 0f,
        GroundEffect.NONE, Particles.NONE,
    ),
    /**
     * Gold prices rise in declaration order: 300, 480, 700, then 1200 for AUTUMN.
     */
    WINTER(
        "Winter", "Frostblaues Licht, verschneiter Boden, dichter Schneefall",
        Price.Soft(Cost(gold = 300.0)),
        0xFFDDEEFF, 0xFF7FA8D8, 0.24f,
        0xFFE8F2FF, 0.30f, 0xFFAFCDEA, 0.35f,
        GroundEffect.SNOW, Particles.SNOW,
    ),
    DESERT(
        "Wüste", "Gleißende Mittagssonne, Sandverwehungen, heißer Boden",
        Price.Soft(Cost(gold = 480.0)),
        0xFFFFE2A0, 0xFFD98A32, 0.22f,
        0xFFE8C98A, 0.34f, 0xFFFFCE7A, 0.32f,
        GroundEffect.SAND, Particles.SAND,
    ),
    JUNGLE(
        "Dschungel", "Sattes Grün, bemooster Grund und tanzende Pollen",
        Price.Soft(Cost(gold = 700.0)),
        0xFFBFE8A0, 0xFF2F6B34, 0.24f,
        0xFF6FA24E, 0.34f, 0xFF9FD8A8, 0.30f,
        GroundEffect.MOSS, Particles.POLLEN,
    ),
    /**
     * This is the only skin priced as Price.Pass.
     */
    BLOSSOM(
        "Kirschblüte", "Rosa Frühlingslicht, Blütenteppich und treibende Blüten",
        Price.Pass,
        0xFFFFD8E8, 0xFFD98AB0, 0.22f,
        0xFFF2C4D8, 0.32f, 0xFFFFC2DA, 0.30f,
        GroundEffect.PETALS, Particles.PETALS,
    ),
    AUTUMN(
        "Herbst", "Goldenes Abendlicht, Laubdecke und wirbelnde Blätter",
        Price.Soft(Cost(gold = 1200.0)),
        0xFFFFD08A, 0xFF8A4420, 0.24f,
        0xFFC97A34, 0.34f, 0xFFE8944A, 0.34f,
        GroundEffect.LEAVES, Particles.LEAVES,
    ),
    /**
     * Crystal prices also climb in declaration order, from 80 here to 260 for ASHWINTER. The
     * ground effect stays NONE, but the ground and sky are still tinted.
     */
    TWILIGHT(
        "Dämmerung", "Violettes Zwielicht mit Glühwürmchen über dem Schacht",
        Price.Crystals(80),
        0xFFB59BE8, 0xFF3A2A6B, 0.26f,
        0xFF6A55A8, 0.28f, 0xFF6A4FA8, 0.40f,
        GroundEffect.NONE, Particles.FIREFLIES,
    ),
    EMBER(
        "Glut",
        "Vulkanisches Rot, glühende Risse im Boden, Ascheflug",
        Price.Crystals(110),
        0xFFFFA76B, 0xFF7A1E10, 0.26f,
        0xFF8A3520, 0.34f, 0xFFC24A2A, 0.38f,
        GroundEffect.EMBERS, Particles.EMBERS,
    ),
    /**
     * This is the only user of Particles.AURORA. Its ground reuses SNOW.
     */
    AURORA(
        "Nordlicht",
        "Grünes Polarlicht über verschneitem Grund",
        Price.Crystals(150),
        0xFF9FF2D8, 0xFF1E3A6B, 0.26f,
        0xFFDCEEFF, 0.30f, 0xFF2A6B7A, 0.40f,
        GroundEffect.SNOW, Particles.AURORA,
    ),
    MISTMOOR(
        "Nebelmoor",
        "Graugrüner Nebel, Moosboden und tanzende Irrlichter",
        Price.Crystals(180),
        0xFFD6E3DC, 0xFF4F6B5E, 0.28f,
        0xFF5E7A5A, 0.34f, 0xFF9FB5AA, 0.40f,
        GroundEffect.MOSS, Particles.FIREFLIES,
    ),
    WINTERNIGHT(
        "Winternacht",
        "Tiefblaue Nacht, Schneedecke und leiser Schneefall",
        Price.Crystals(220),
        0xFF8FA2E0, 0xFF141C3F, 0.30f,
        0xFFDCE6FF, 0.30f, 0xFF1E2A5A, 0.45f,
        GroundEffect.SNOW, Particles.SNOW,
    ),
    /**
     * Combines the SNOW ground with EMBERS particles; the semicolon ends the constant list so the
     * nested enum can follow.
     */
    ASHWINTER(
        "Aschewinter",
        "Grauer Himmel, verschneiter Grund und glühender Ascheflug",
        Price.Crystals(260),
        0xFFB8B0B0, 0xFF3A2E2E, 0.28f,
        0xFFE6E2E0, 0.30f, 0xFF6A5A58, 0.40f,
        GroundEffect.SNOW, Particles.EMBERS,
    );

    /**
     * Some particle kinds are shared: FIREFLIES by TWILIGHT and MISTMOOR, SNOW by WINTER and
     * WINTERNIGHT, and EMBERS by EMBER and ASHWINTER. SAND, POLLEN, PETALS and LEAVES each belong
     * to one skin.
     */
    enum class Particles { NONE, SNOW, SAND, FIREFLIES, EMBERS, POLLEN, PETALS, LEAVES, AURORA }

}
