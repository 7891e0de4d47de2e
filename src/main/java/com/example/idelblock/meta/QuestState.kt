/*
 * Holds the day's quest list as an immutable value: refreshedFor replaces it when the day changes,
 * advance feeds progress from game events, and claim marks finished quests, each returning this
 * unchanged when nothing moves.
 */
package com.example.idelblock.meta

/** Gesamtstand aller Tagesaufgaben inkl. ihres Erstell-Tages. */
data class QuestState(
    val day: Long = 0,
    val quests: List<Quest> = emptyList(),
) {
    val allDone: Boolean get() = quests.isNotEmpty() && quests.all { it.claimed }
    val claimable: Int get() = quests.count { it.done && !it.claimed }

    /** Behält den Stand, solange man am selben Tag bleibt, sonst neue Aufgaben. */
    fun refreshedFor(today: Long): QuestState =
        if (day == today && quests.size == QUESTS_PER_DAY) this
        else QuestState(today, rollQuests(today))

    fun advance(kind: QuestKind, amount: Int): QuestState {
        if (amount <= 0 || quests.isEmpty()) return this
        var changed = false
        val updated = quests.map { q ->
            if (q.kind != kind || q.claimed || q.done) return@map q
            // Cumulative kinds add the amount, while the others keep the best single value, so
            // COMBO progress 4 with amount 3 stays 4.
            val next = if (kind.cumulative) q.progress + amount else maxOf(q.progress, amount)
            if (next == q.progress) q
            else {
                changed = true
                // Progress is capped at the target, so LINES target 12 at 10 plus 5 stores 12.
                q.copy(progress = minOf(next, q.target))
            }
        }
        return if (changed) copy(quests = updated) else this
    }

    fun claim(index: Int): QuestState {
        val quest = quests.getOrNull(index) ?: return this
        if (!quest.done || quest.claimed) return this
        val updated = quests.toMutableList().apply { set(index, quest.copy(claimed = true)) }
        return copy(quests = updated)
    }
}
