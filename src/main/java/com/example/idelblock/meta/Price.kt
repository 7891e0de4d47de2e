package com.example.idelblock.meta

/**
 * Preisdimension: kostenlos, Soft-Währung ([Cost]), Kristalle oder Pass.
 */
sealed interface Price {
    /**
     * Free and Pass carry no amount.
     */
    data object Free : Price
    data class Soft(val cost: Cost) : Price
    data class Crystals(val amount: Int) : Price
    data object Pass : Price
}
