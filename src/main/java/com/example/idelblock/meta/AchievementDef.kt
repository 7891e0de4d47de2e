package com.example.idelblock.meta

/**
 * Ein Meilenstein. Fortschritt ist eine pure Funktion des gesamten Metastandes.
 */
data class AchievementDef(
    val id: String,
    val title: String,
    val description: String,
    /** Name des Symbols. */
    val icon: String,
    val tier: AchievementTier,
    val target: Long,
    val crystals: Int,
    /** Wie ein Messwert angezeigt wird — Zahl, Dauer bzw. Dauer aus gespeicherten Sekunden. */
    val unit: AchievementUnit = AchievementUnit.COUNT,
    val metric: (AchievementContext) -> Long,
) {
    /**
     * Negative metric values count as zero progress.
     */
    fun progress(ctx: AchievementContext): Long = metric(ctx).coerceAtLeast(0L)
    fun done(ctx: AchievementContext): Boolean = progress(ctx) >= target
    /**
     * Progress 250 of target 1000 gives 0.25; overshoot is clamped to 1.
     */
    fun ratio(ctx: AchievementContext): Float =
        (progress(ctx).toDouble() / target).toFloat().coerceIn(0f, 1f)

    /** Formatierter Messwert für die Kachelanzeige. */
    fun format(value: Long): String = when (unit) {
        AchievementUnit.COUNT -> formatAmount(value)
        AchievementUnit.MILLIS -> formatDuration(value)
        // Seconds are scaled to milliseconds so one duration formatter serves both units.
        AchievementUnit.SECONDS -> formatDuration(value * 1000L)
    }
}
