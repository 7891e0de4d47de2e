/*
 * Holds a player's crystal balance, the block skins, building skins and board themes they own, and
 * which of each is equipped; each owned set starts out holding the classic option.
 */
package com.example.idelblock.meta

data class CosmeticsState(
    val crystals: Int = 0,

    val ownedBlockSkins: Set<BlockSkin> = setOf(BlockSkin.CLASSIC),
    val ownedBuildingSkins: Set<BuildingSkin> = setOf(BuildingSkin.CLASSIC),
    val ownedBoardThemes: Set<BoardTheme> = setOf(BoardTheme.CLASSIC),

    val blockSkin: BlockSkin = BlockSkin.CLASSIC,
    val buildingSkin: BuildingSkin = BuildingSkin.CLASSIC,
    val boardTheme: BoardTheme = BoardTheme.CLASSIC,

    /** Crystals earned from line clears. */
    val crystalsFromLines: Int = 0,
) {
    /**
     * Each owns overload checks only the owned set for its own cosmetic type, not the equipped
     * value.
     */
    fun owns(skin: BlockSkin): Boolean = skin in ownedBlockSkins
    fun owns(skin: BuildingSkin): Boolean = skin in ownedBuildingSkins
    fun owns(theme: BoardTheme): Boolean = theme in ownedBoardThemes
}
