/*
 * Describes one daily task whose done flag, clamped progress ratio, German title and reward are
 * recomputed from kind, target and progress on every access, so copies stay consistent.
 */
package com.example.idelblock.meta

/** Eine einzelne Tagesaufgabe mit Fortschritt, Ziel und Belohnung. */
data class Quest(
    val kind: QuestKind,
    val target: Int,
    val progress: Int = 0,
    val claimed: Boolean = false,
) {
    val done: Boolean get() = progress >= target
    val ratio: Float get() = (progress.toFloat() / target).coerceIn(0f, 1f)

    val title: String get() = when (kind) {
        QuestKind.LINES -> "Löse $target Reihen auf"
        QuestKind.PIECES -> "Lege $target Steine ab"
        QuestKind.BLOCKS -> "Räume $target Blöcke weg"
        QuestKind.ROUNDS -> "Spiele $target Runden zu Ende"
        QuestKind.UPGRADES -> "Kaufe $target Ausbauten"
        QuestKind.HAMMERS -> "Benutze $target Hämmer"
        QuestKind.SCORE_RUN -> "Erreiche $target Punkte in einer Runde"
        QuestKind.COMBO -> "Erreiche eine Combo von x$target"
        QuestKind.MULTI -> "Löse ${target}x mehrere Reihen gleichzeitig"
    }

    /**
     * Reward depends only on kind and target: LINES target 12 pays 70 gold and 2 crystals, while
     * target 40 pays 300 gold and 5 crystals.
     */
    val reward: QuestReward get() = rewardFor(kind, target)
}
