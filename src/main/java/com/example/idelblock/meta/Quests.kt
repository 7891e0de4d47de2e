package com.example.idelblock.meta

import kotlin.math.max
import kotlin.math.round
import kotlin.random.Random

/** Anzahl Aufgaben pro Tag. */
const val QUESTS_PER_DAY = 3

/** Aufgaben-Pool mit Zielbereich (leicht → schwer) und Schrittweite. */
private val RANGES = mapOf(
    QuestKind.LINES to Triple(12, 40, 4),
    QuestKind.PIECES to Triple(40, 120, 10),
    QuestKind.BLOCKS to Triple(120, 400, 20),
    QuestKind.ROUNDS to Triple(2, 6, 1),
    QuestKind.UPGRADES to Triple(2, 8, 1),
    QuestKind.HAMMERS to Triple(1, 4, 1),
    QuestKind.SCORE_RUN to Triple(600, 2400, 200),
    QuestKind.COMBO to Triple(3, 7, 1),
    QuestKind.MULTI to Triple(2, 8, 1),
)

/**
 * Belohnung skaliert mit der Schwierigkeit: das Ziel ordnet sich innerhalb des
 * Zielbereichs seiner Art ein (0 = leichtestes, 1 = schwerstes) und zahlt
 * entsprechend mehr Gold und Kristalle.
 */
fun rewardFor(kind: QuestKind, target: Int): QuestReward {
    val (lo, hi, _) = RANGES[kind] ?: Triple(1, 1, 1)
    // Guards against division by zero when the lowest and highest target are equal.
    val span = max(hi - lo, 1)
    val hardness = ((target - lo).toFloat() / span).coerceIn(0f, 1f)
    // For LINES with target 26, hardness is 14/28 = 0.5, which gives 185 gold (rounded to 180) and
    // 3 crystals. Rewards span 70–300 gold and 2–5 crystals.
    val gold = 70.0 + 230.0 * hardness
    val crystals = 2 + (3f * hardness).toInt()
    // Auf Zehner runden.
    return QuestReward(round(gold / 10) * 10.0, crystals)
}

/** Würfelt die drei Tagesaufgaben deterministisch aus dem Tag. */
fun rollQuests(day: Long): List<Quest> {
    // The seed depends only on the day, so every roll for the same day gives the same quests.
    val rng = Random(0x9E3779B1L * day + 17L)
    // Shuffling distinct kinds means no two quests of a day share a kind.
    return QuestKind.entries.shuffled(rng).take(QUESTS_PER_DAY).map { kind ->
        val (lo, hi, step) = RANGES.getValue(kind)
        val steps = max((hi - lo) / step, 1)
        // Targets sit on the step grid. For LINES, 7 steps give 12, 16, …, 40.
        Quest(kind, lo + rng.nextInt(steps + 1) * step)
    }
}
