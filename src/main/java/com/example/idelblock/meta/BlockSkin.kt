/*
 * Holds a fixed catalogue of block skins, each entry bundling a German display label and
 * description, a Price, its own BlockFinish and a palette of seven ARGB colours. Entries are
 * grouped by price kind in declaration order: one free skin, five bought with gold through
 * Price.Soft and Cost, eight bought with crystals, and two unlocked through Price.Pass. The enum
 * holds only data, and code that shows or sells skins reads these fields.
 */
package com.example.idelblock.meta

/**
 * Block skins change the look of every block on the field. Each skin pairs a
 * [finish], the surface detail painted over the blocks, with a palette of
 * [colors].
 */
enum class BlockSkin(
    val label: String,
    val description: String,
    val price: Price,
    val finish: BlockFinish,
    /** Seven ARGB palette colours. */
    val colors: List<Long>,
) {
    /**
     * CLASSIC is the only free skin. Each colour literal such as 0xFF4FC3F7 is larger than
     * Int.MAX_VALUE, so Kotlin types it as Long, which matches colors: List<Long>.
     */
    CLASSIC(
        "Klassisch", "Kunststoff mit sauberem Glanzstreifen", Price.Free, BlockFinish.GLOSSY,
        listOf(0xFF4FC3F7, 0xFFFF8A48, 0xFF66BB6A, 0xFFFFCA28, 0xFFAB6BE0, 0xFFEF5350, 0xFF26C6DA),
    ),
    /**
     * The coin skins rise in price along the declaration order: 140, 260, 480, 900 and 1400 gold.
     * Cost takes gold as a Double, so amounts are written as 140.0, not 140.
     */
    CANDY(
        "Bonbon", "Rundgelutscht, weicher Lichtfleck und Zuckerglanz",
        Price.Soft(Cost(gold = 140.0)), BlockFinish.CANDY,
        listOf(0xFF7FD4F5, 0xFFFFA07A, 0xFF9BE0A0, 0xFFFFDD7A, 0xFFC9A2EE, 0xFFF98FA6, 0xFF86E3DC),
    ),
    WOOD(
        "Holzklötze", "Gesägte Klötze mit Maserung, matt statt glänzend",
        Price.Soft(Cost(gold = 260.0)), BlockFinish.WOOD,
        listOf(0xFFC98A4B, 0xFFA9683A, 0xFFD9A96B, 0xFFE0C089, 0xFF8E5A2E, 0xFFB8763F, 0xFFCEA277),
    ),
    NEON(
        "Neon", "Dunkler Kern mit leuchtender Röhre außen herum",
        Price.Soft(Cost(gold = 480.0)), BlockFinish.NEON,
        listOf(0xFF00E5FF, 0xFFFF7A00, 0xFF3DFF7A, 0xFFFFE500, 0xFFE04BFF, 0xFFFF3366, 0xFF00FFC8),
    ),
    FROST(
        "Frost", "Milchiges Eis mit Frostkante und kaltem Kern",
        Price.Soft(Cost(gold = 900.0)), BlockFinish.FROST,
        listOf(0xFF8FD8F2, 0xFFF2C9A8, 0xFFA8E8C8, 0xFFF2E4A8, 0xFFC4B8F0, 0xFFF0A8B8, 0xFF9EDCE4),
    ),
    AMBER(
        "Bernstein", "Warmer Harzglanz mit eingeschlossenen Bläschen",
        Price.Soft(Cost(gold = 1400.0)), BlockFinish.AMBER,
        listOf(0xFFE8A13A, 0xFFD9772B, 0xFFC9A23A, 0xFFF0C24A, 0xFFB8652A, 0xFFD85A2E, 0xFFE0B25A),
    ),
    /**
     * The crystal skins start here and also rise in price along the declaration order: 55, 70, 90,
     * 110, 150, 220, 320 and 450. Price.Crystals takes a plain whole number rather than a Cost.
     */
    GEMSTONE(
        "Edelstein", "Geschliffene Facetten mit hellem Eckglanz", Price.Crystals(55), BlockFinish.GEM,
        listOf(0xFF3AA0E0, 0xFFE08A2E, 0xFF2FA860, 0xFFE8C020, 0xFF9050C8, 0xFFD04048, 0xFF20A898),
    ),
    RETRO(
        "Retro", "Pixelkanten mit Fase und hartem Schatten", Price.Crystals(70), BlockFinish.PIXEL,
        listOf(0xFF3CB0E8, 0xFFE87830, 0xFF58C060, 0xFFF0C820, 0xFF9860D8, 0xFFE05050, 0xFF30C0B0),
    ),
    /**
     * No colour channel in CIRCUIT's palette is above 0x7A, so these colours are darker than the
     * other palettes.
     */
    CIRCUIT(
        "Platine", "Leiterbahnen mit leuchtenden Kontaktpunkten",
        Price.Crystals(90), BlockFinish.CIRCUIT,
        listOf(0xFF1E7A6B, 0xFF7A5A1E, 0xFF2E7A3A, 0xFF7A6E1E, 0xFF5A2E7A, 0xFF7A2E3A, 0xFF1E6A7A),
    ),
    LAVA(
        "Lava", "Schwarzes Vulkangestein mit glühenden Rissen",
        Price.Crystals(110), BlockFinish.LAVA,
        listOf(0xFFFF7A1A, 0xFFFF4A2A, 0xFFFFB02E, 0xFFFFD84A, 0xFFFF5AA0, 0xFFE8342A, 0xFFFF9A3A),
    ),
    FELT(
        "Filz", "Weicher, matter Filz mit sichtbarem Nahtstich",
        Price.Crystals(150), BlockFinish.FELT,
        listOf(0xFF5B8FD9, 0xFFE0874E, 0xFF6DB36B, 0xFFE3C255, 0xFFA07CC8, 0xFFD9606A, 0xFF4FB3B0),
    ),
    MOSAIC(
        "Mosaik", "Glasierte Steinchen, von Hand in Fugen gesetzt",
        Price.Crystals(220), BlockFinish.MOSAIC,
        listOf(0xFF2F8FD8, 0xFFE8742E, 0xFF3FAE6A, 0xFFF0C23A, 0xFF8A5AD0, 0xFFD8424E, 0xFF1FB0A8),
    ),
    GALAXY(
        "Galaxie", "Nachtschwarzer Kern mit leuchtendem Nebel und Sternen",
        Price.Crystals(320), BlockFinish.GALAXY,
        listOf(0xFF4CC9FF, 0xFFFFB84C, 0xFF5CFF9E, 0xFFFFE45C, 0xFFB45CFF, 0xFFFF5CA8, 0xFF5CFFE8),
    ),
    METAL(
        "Edelmetall", "Gold, Silber, Kupfer & Co. mit poliertem Glanz und Gravur",
        Price.Crystals(450), BlockFinish.METAL,
        listOf(0xFF8FA8E0, 0xFFD27A48, 0xFF6FB8A0, 0xFFF0C850, 0xFFB89ADF, 0xFFE6A09A, 0xFFC4CCD6),
    ),
    /**
     * AURORA and MARBLE are the two Pass skins. BoardTheme also has a constant named AURORA, but
     * it belongs to a separate enum and is not tied to this one.
     */
    AURORA(
        "Polarlicht", "Schillernder Verlauf, der über die Fläche wandert", Price.Pass, BlockFinish.AURORA,
        listOf(0xFF4AE0C8, 0xFFFF9A6A, 0xFF7CF0A0, 0xFFFFE07A, 0xFFB08AFF, 0xFFFF7AB8, 0xFF6AD8FF),
    ),
    /**
     * After MARBLE the list closes with a trailing comma and no semicolon, which Kotlin allows
     * because the enum declares no members after its entries.
     */
    MARBLE(
        "Marmor", "Polierter Stein mit feinen Adern und kühlem Glanz", Price.Pass, BlockFinish.MARBLE,
        listOf(0xFFE8EEF4, 0xFFEFDCC8, 0xFFD8E8DC, 0xFFF0E8CC, 0xFFE0DCEC, 0xFFF0D8DC, 0xFFD4E8EC),
    ),
}
