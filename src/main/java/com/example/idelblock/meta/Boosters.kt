package com.example.idelblock.meta

/**
 * The stock of the four power-up supplies.
 */
data class Boosters(
    val hammer: Int = 0,
    val reroll: Int = 0,
    val bomb: Int = 0,
    val undo: Int = 0,
) {
    fun get(supply: Supply): Int = when (supply) {
        Supply.HAMMER -> hammer
        Supply.REROLL -> reroll
        Supply.BOMB -> bomb
        Supply.UNDO -> undo
        // RESTOCK is not kept as a stock.
        Supply.RESTOCK -> 0
    }

    /**
     * Each count is clamped at zero, so taking more than is held leaves 0. For example, 2 hammers
     * plus -5 gives 0.
     */
    fun plus(supply: Supply, amount: Int): Boosters = when (supply) {
        Supply.HAMMER -> copy(hammer = (hammer + amount).coerceAtLeast(0))
        Supply.REROLL -> copy(reroll = (reroll + amount).coerceAtLeast(0))
        Supply.BOMB -> copy(bomb = (bomb + amount).coerceAtLeast(0))
        Supply.UNDO -> copy(undo = (undo + amount).coerceAtLeast(0))
        // RESTOCK is not kept as a stock, so nothing changes.
        Supply.RESTOCK -> this
    }

    /**
     * This adds to all four stocks at once. It has no zero clamp, unlike plus.
     */
    fun grant(hammer: Int = 0, reroll: Int = 0, bomb: Int = 0, undo: Int = 0) = Boosters(
        this.hammer + hammer,
        this.reroll + reroll,
        this.bomb + bomb,
        this.undo + undo,
    )

    /**
     * Only the four kept stocks count toward the total. RESTOCK has no stock.
     */
    val total: Int get() = hammer + reroll + bomb + undo
}
