/*
 * Holds the fixed catalogue of long-term achievements that pay out crystals. Each entry is built
 * through the achievement factory at the end of the file and carries a metric lambda. That lambda
 * reads one value from the AchievementContext: stats, city, daily streak, progression rank or
 * owned cosmetics. newlyDone checks the whole list against a context and a set of ids that are
 * already awarded. The caller has to add the returned ids to that set, or the same achievements
 * come back on the next call.
 */
package com.example.idelblock.meta

/**
 * Langfristige Erfolge. Jeder misst einen Wert aus dem [AchievementContext] und zahlt Kristalle aus,
 * sobald sein Ziel erreicht ist.
 */
object Achievements {

    /**
     * The list order is the order newlyDone returns its results in. Groups share one metric and
     * differ only in target and crystals, so one value can reach several targets at once. For
     * example, a bestScore of 12,000 reaches both 1,000 and 10,000. Targets with a unit are raw
     * values: 86,400 seconds is 24 × 3,600, and 36,000,000 millis is 10 × 3,600 × 1,000. The
     * stations_all target is taken from Buildings.all.size and counts buildings with level above
     * 0, so the target follows the building list. The two collector entries add up the sizes of
     * three owned-cosmetic sets.
     */
    val all: List<AchievementDef> = listOf(
        // ── Reihen ──
        achievement("lines_1", "Erste Reihe", "Löse deine erste Reihe auf", "📏", AchievementTier.BRONZE, 1, 3) { it.stats.linesCleared },
        achievement("lines_100", "Aufräumdienst", "Löse 100 Reihen auf", "📏", AchievementTier.BRONZE, 100, 6) { it.stats.linesCleared },
        achievement("lines_1000", "Reihenweise", "Löse 1.000 Reihen auf", "📏", AchievementTier.SILBER, 1_000, 15) { it.stats.linesCleared },
        achievement("lines_10000", "Zeilenmeister", "Löse 10.000 Reihen auf", "📏", AchievementTier.GOLD, 10_000, 40) { it.stats.linesCleared },
        // ── Steine ──
        achievement("pieces_500", "Fleißige Hände", "Lege 500 Steine ab", "🧩", AchievementTier.BRONZE, 500, 5) { it.stats.piecesPlaced },
        achievement("pieces_5000", "Bauarbeiter", "Lege 5.000 Steine ab", "🧩", AchievementTier.SILBER, 5_000, 18) { it.stats.piecesPlaced },
        // ── Punkte ──
        achievement("score_1000", "Vierstellig", "Erreiche 1.000 Punkte in einer Runde", "🏆", AchievementTier.BRONZE, 1_000, 5) { it.stats.bestScore },
        achievement("score_10000", "Fünfstellig", "Erreiche 10.000 Punkte in einer Runde", "🏆", AchievementTier.SILBER, 10_000, 20) { it.stats.bestScore },
        achievement("score_50000", "Spitzenreiter", "Erreiche 50.000 Punkte in einer Runde", "🏆", AchievementTier.GOLD, 50_000, 50) { it.stats.bestScore },
        // ── Combo & Mehrfachsprengungen ──
        achievement("combo_5", "Im Fluss", "Erreiche eine Combo von x5", "🔥", AchievementTier.BRONZE, 5, 6) { it.stats.bestCombo.toLong() },
        achievement("combo_10", "Unaufhaltsam", "Erreiche eine Combo von x10", "🔥", AchievementTier.GOLD, 10, 30) { it.stats.bestCombo.toLong() },
        achievement("multi_3", "Dreifachschlag", "Löse drei Reihen gleichzeitig auf", "💥", AchievementTier.SILBER, 3, 12) { it.stats.bestLinesAtOnce.toLong() },
        achievement("multi_4", "Vierfachschlag", "Löse vier Reihen gleichzeitig auf", "💥", AchievementTier.GOLD, 4, 35) { it.stats.bestLinesAtOnce.toLong() },
        // ── Perfekte Räumungen ──
        achievement("perfect_1", "Blitzblank", "Räume das Feld einmal komplett leer", "✨", AchievementTier.SILBER, 1, 15) { it.stats.perfectClears.toLong() },
        achievement("perfect_10", "Putzteufel", "Räume das Feld zehnmal komplett leer", "✨", AchievementTier.GOLD, 10, 45) { it.stats.perfectClears.toLong() },
        // ── Insel-Ausbau ──
        achievement("build_1", "Erster Spatenstich", "Kaufe deinen ersten Ausbau", "🏗️", AchievementTier.BRONZE, 1, 3) { it.stats.upgradesBought.toLong() },
        achievement("build_50", "Bauherr", "Kaufe 50 Ausbauten", "🏗️", AchievementTier.SILBER, 50, 15) { it.stats.upgradesBought.toLong() },
        achievement("levels_50", "Wachsende Insel", "Erreiche 50 Gebäudestufen insgesamt", "🏝️", AchievementTier.SILBER, 50, 18) { it.city.totalLevels.toLong() },
        achievement("levels_150", "Metropole", "Erreiche 150 Gebäudestufen insgesamt", "🏝️", AchievementTier.GOLD, 150, 50) { it.city.totalLevels.toLong() },
        achievement("stations_all", "Vollständig", "Schalte alle zehn Stationen frei", "🔓", AchievementTier.GOLD, Buildings.all.size.toLong(), 40) { ctx ->
            Buildings.all.count { ctx.city.level(it.id) > 0 }.toLong()
        },
        // ── Wirtschaft ──
        achievement("gold_10000", "Goldgräber", "Verdiene 10.000 Gold", "🪙", AchievementTier.SILBER, 10_000, 15) { it.stats.goldEarned.toLong() },
        achievement("offline_24h", "Fleißige Nachtschicht", "Lass die Insel 24 Stunden offline arbeiten", "🌙", AchievementTier.BRONZE, 86_400, 8, AchievementUnit.SECONDS) { it.stats.offlineSeconds },
        // ── Treue ──
        achievement("days_7", "Stammgast", "Spiele an 7 verschiedenen Tagen", "📅", AchievementTier.BRONZE, 7, 8) { it.stats.daysPlayed.toLong() },
        achievement("days_30", "Inselbewohner", "Spiele an 30 verschiedenen Tagen", "📅", AchievementTier.GOLD, 30, 40) { it.stats.daysPlayed.toLong() },
        achievement("streak_7", "Volle Woche", "Hole die Tagesbelohnung 7 Tage in Folge", "🔥", AchievementTier.SILBER, 7, 20) { it.daily.bestStreak.toLong() },
        achievement("streak_30", "Eiserne Serie", "Hole die Tagesbelohnung 30 Tage in Folge", "🔥", AchievementTier.GOLD, 30, 60) { it.daily.bestStreak.toLong() },
        achievement("playtime_10h", "Zeitvertreib", "Spiele 10 Stunden", "⏱️", AchievementTier.SILBER, 36_000_000, 18, AchievementUnit.MILLIS) { it.stats.playTimeMillis },
        achievement("quests_25", "Auftragsjäger", "Schließe 25 Tagesaufgaben ab", "📜", AchievementTier.SILBER, 25, 20) { it.stats.questsCompleted.toLong() },
        // ── Rang & Kosmetik ──
        achievement("level_10", "Aufsteiger", "Erreiche Rang 10", "⭐", AchievementTier.BRONZE, 10, 10) { it.progression.level.toLong() },
        achievement("level_30", "Veteran", "Erreiche Rang 30", "⭐", AchievementTier.GOLD, 30, 45) { it.progression.level.toLong() },
        achievement("skins_3", "Stilbewusst", "Besitze drei Block-Designs", "🎨", AchievementTier.BRONZE, 3, 8) { it.cosmetics.ownedBlockSkins.size.toLong() },
        achievement("collector", "Sammler", "Besitze zehn Kosmetik-Gegenstände", "🎨", AchievementTier.GOLD, 10, 35) { ctx ->
            (ctx.cosmetics.ownedBlockSkins.size + ctx.cosmetics.ownedBuildingSkins.size +
                ctx.cosmetics.ownedBoardThemes.size).toLong()
        },
        achievement("collector_25", "Großsammler", "Besitze 25 Kosmetik-Gegenstände", "🖼️", AchievementTier.GOLD, 25, 60) { ctx ->
            (ctx.cosmetics.ownedBlockSkins.size + ctx.cosmetics.ownedBuildingSkins.size +
                ctx.cosmetics.ownedBoardThemes.size).toLong()
        },
    )

    /**
     * This map must be declared after all, because object properties initialise in source order
     * and all must already exist when the map is built. associateBy keeps the last entry when an
     * id appears twice, so ids must stay unique for def to return the right entry.
     */
    private val byId: Map<String, AchievementDef> = all.associateBy { it.id }

    /**
     * Returns null for any id not in the catalogue, for example an id saved earlier that no longer
     * appears in all.
     */
    fun def(id: String): AchievementDef? = byId[id]

    /** Alle Erfolge, deren Ziel erreicht ist, aber noch nicht vergeben wurde. */
    fun newlyDone(ctx: AchievementContext, awarded: Set<String>): List<AchievementDef> =
        all.filter { it.id !in awarded && it.done(ctx) }

    /** Wie viele Kristalle alle Erfolge zusammen wert sind. */
    val totalCrystals: Int get() = all.sumOf { it.crystals }
}

/**
 * The metric parameter comes last so each entry in all can pass it as a trailing lambda. unit
 * defaults to COUNT, so only time-based entries name SECONDS or MILLIS, and target must be given
 * in that unit.
 */
internal fun achievement(
    id: String,
    title: String,
    description: String,
    icon: String,
    tier: AchievementTier,
    target: Long,
    crystals: Int,
    unit: AchievementUnit = AchievementUnit.COUNT,
    metric: (AchievementContext) -> Long,
) = AchievementDef(
    id = id,
    title = title,
    description = description,
    icon = icon,
    tier = tier,
    target = target,
    crystals = crystals,
    unit = unit,
    metric = metric,
)
