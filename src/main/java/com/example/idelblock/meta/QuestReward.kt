package com.example.idelblock.meta

/** Belohnung einer Aufgabe: Gold + Kristalle. */
data class QuestReward(val gold: Double, val crystals: Int) {
    /**
     * Gold goes through formatAmount, so large sums show as K, M, B or T.
     */
    fun summary(): String = "🪙 ${formatAmount(gold)}   💎 $crystals"
}
