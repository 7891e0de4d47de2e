package com.example.idelblock.game

/** Bonus-Elemente, die ein Teil tragen kann. */
enum class PieceBonus(val icon: String) {
    /**
     * Declaration order matters because BoardState stores ordinal + 1, so reordering changes what
     * stored bonus values mean.
     */
    WOOD("🪵"),
    STONE("🪨"),
    GOLD("🪙"),
    CRYSTAL("💎")
}
