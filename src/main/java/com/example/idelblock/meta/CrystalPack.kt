/*
 * Describes a crystal store pack, whose granted total is the base crystals plus the bonus.
 */
package com.example.idelblock.meta

/** A crystal store pack. */
data class CrystalPack(
    val id: String,
    val label: String,
    val crystals: Int,
    val bonus: Int,
    val priceLabel: String,
    val tag: String? = null,
) {
    val total: Int get() = crystals + bonus
    /**
     * Integer division truncates, so a bonus of 7 on 30 crystals gives 23.
     */
    val bonusPercent: Int get() = if (crystals <= 0) 0 else bonus * 100 / crystals
}
