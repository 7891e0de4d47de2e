/*
 * Holds one level's reward as currency and consumable counts plus optional cosmetic unlocks, which
 * can be tested for emptiness or rendered as a single summary line.
 */
package com.example.idelblock.meta

/**
 * Belohnung für einen Level.
 */
data class LevelReward(
    val crystals: Int = 0,
    val gold: Double = 0.0,
    val hammers: Int = 0,
    val rerolls: Int = 0,
    val bombs: Int = 0,
    val undos: Int = 0,
    val blockSkin: BlockSkin? = null,
    val buildingSkin: BuildingSkin? = null,
    val boardTheme: BoardTheme? = null,
) {
    /**
     * Gold counts as empty at zero or below, but each integer count must be exactly zero, so a
     * negative count makes the reward non-empty.
     */
    fun isEmpty(): Boolean =
        crystals == 0 && gold <= 0.0 && hammers == 0 && rerolls == 0 &&
            bombs == 0 && undos == 0 &&
            blockSkin == null && buildingSkin == null && boardTheme == null

    /** Kurzbeschreibung der Belohnung. */
    fun summary(): String = buildList {
        // Only positive values are listed, in this fixed order and followed by any unlocks, and
        // the parts are joined by two spaces.
        if (crystals > 0) add("💎 $crystals")
        if (gold > 0.0) add("🪙 ${formatAmount(gold)}")
        if (hammers > 0) add("⚒️ $hammers")
        if (rerolls > 0) add("🍺 $rerolls")
        if (bombs > 0) add("💣 $bombs")
        if (undos > 0) add("↩️ $undos")
        blockSkin?.let { add("🧱 ${it.label}") }
        buildingSkin?.let { add("🏝️ ${it.label}") }
        boardTheme?.let { add("🖼️ ${it.label}") }
    }.joinToString("  ")
}
