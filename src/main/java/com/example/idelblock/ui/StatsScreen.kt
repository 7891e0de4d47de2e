/*
 * Builds the statistics screen. StatsScreen reads the stored counters from vm.stats and live
 * values from the view model: the current session, city, progression, daily streak, achievements
 * and cosmetics. It turns each value into a display string. It passes these strings as headline
 * tiles to Highlight and as labelled rows to StatSection. All three composables take their colours
 * from palette. Nothing is cached, so every recomposition formats the numbers again from the view
 * model's current state.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.idelblock.GameViewModel
import com.example.idelblock.meta.Achievements
import com.example.idelblock.meta.Buildings
import com.example.idelblock.meta.formatDecimal
import com.example.idelblock.meta.formatDuration
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.meta.plural
import com.example.idelblock.ui.theme.palette

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Statistik-Bildschirm: sammelt sämtliche erfassten Kennzahlen in übersichtlichen Themen-Gruppen –
 * Laufzeit, Puzzle-Leistung, Insel & Wirtschaft, Fortschritt & Treue sowie Power-ups.
 *
 * Die Zahlen stammen aus [com.example.idelblock.meta.GameStats]; hier werden sie nur noch dargestellt
 * und thematisch geordnet.
 */
@Composable
fun StatsScreen(vm: GameViewModel, modifier: Modifier = Modifier) {
    // The palette and the stats object are read once into short locals, so every section below
    // formats from the same stats instance.
    val c = palette
    val st = vm.stats
    // Each section is its own lazy item, so the list composes only the sections near the visible
    // area, with 10 dp between items.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(c.screen),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text("📊 Statistik", color = c.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Black)
        }

        // Kopf-Kacheln: das Wichtigste auf einen Blick.
        item {
            // Each of the three tiles gets weight 1f, so they split the row width into equal
            // thirds whatever the length of their text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Highlight("Spielzeit", formatDuration(st.playTimeMillis), Modifier.weight(1f))
                Highlight("Runden", st.roundsPlayed.toString(), Modifier.weight(1f))
                Highlight("Rekord", formatAmount(st.bestScore), Modifier.weight(1f))
            }
        }

        // The longest session is the larger of the stored record and the running session, so a
        // current session that beats the record shows at once. Offline production is kept in
        // seconds and multiplied by 1000L into milliseconds for formatDuration, so 90 seconds
        // becomes 90000 ms.
        item {
            StatSection("Zeit", listOf(
                "⏱️" to ("Gesamte Spielzeit" to formatDuration(st.playTimeMillis)),
                "▶️" to ("Aktuelle Sitzung" to formatDuration(vm.currentSessionMillis)),
                "🏅" to ("Längste Sitzung" to formatDuration(maxOf(st.longestSessionMillis, vm.currentSessionMillis))),
                "🔁" to ("Sitzungen" to st.sessions.toString()),
                "📅" to ("An Tagen gespielt" to st.daysPlayed.toString()),
                "🌙" to ("Offline produziert" to formatDuration(st.offlineSeconds * 1000L)),
                "🚩" to ("Erster Start" to formatDate(st.firstPlayedAt)),
            ))
        }

        // A best combo of 0 shows a dash, and any other value gets an "x" prefix, so 3 becomes
        // "x3". Zero most lines at once also shows a dash. The clear rate is formatted to two
        // decimals and lines per round to one. The best score appears here as raw digits, while
        // the header tile passes it through formatAmount.
        item {
            StatSection("Puzzle", listOf(
                "🏆" to ("Bester Punktestand" to st.bestScore.toString()),
                "📈" to ("Punkte insgesamt" to formatAmount(st.totalScore)),
                "➗" to ("Ø Punkte pro Runde" to st.averageScore.toString()),
                "🔥" to ("Beste Combo" to if (st.bestCombo > 0) "x${st.bestCombo}" else "–"),
                "💥" to ("Meiste Reihen auf einmal" to if (st.bestLinesAtOnce > 0) st.bestLinesAtOnce.toString() else "–"),
                "✨" to ("Feld leergeräumt" to st.perfectClears.toString()),
                "🧩" to ("Steine platziert" to formatAmount(st.piecesPlaced)),
                "📏" to ("Reihen aufgelöst" to formatAmount(st.linesCleared)),
                "🧱" to ("Blöcke aufgelöst" to formatAmount(st.blocksCleared)),
                "🎯" to ("Reihen pro Stein" to formatDecimal(st.clearRate, 2)),
                "📐" to ("Ø Reihen pro Runde" to formatDecimal(st.linesPerRound, 1)),
            ))
        }

        // The building row shows the city's summed levels against the sum of every building's
        // maxLevel. Two buildings with maximum levels 10 and 5 would give a denominator of 15.
        item {
            StatSection("Insel & Wirtschaft", listOf(
                "🪵" to ("Holz verdient" to formatAmount(st.woodEarned)),
                "🪨" to ("Stein verdient" to formatAmount(st.stoneEarned)),
                "🪙" to ("Gold verdient" to formatAmount(st.goldEarned)),
                "💸" to ("Gold ausgegeben" to formatAmount(st.goldSpent)),
                "🏗️" to ("Ausbauten gekauft" to st.upgradesBought.toString()),
                "🏰" to ("Gebäudestufen gesamt" to "${vm.city.totalLevels} / ${Buildings.all.sumOf { it.maxLevel }}"),
            ))
        }

        // plural picks between "Tag" and "Tage" based on the streak count. The pass row shows
        // "aktiv" only when passOwned is true, and a dash otherwise.
        item {
            StatSection("Fortschritt & Treue", listOf(
                "⭐" to ("Rang" to vm.progression.level.toString()),
                "📈" to ("Erfahrung gesamt" to formatAmount(vm.progression.xp)),
                "🎟️" to ("Insel-Pass" to if (vm.progression.passOwned) "aktiv" else "–"),
                "🔥" to ("Aktuelle Serie" to plural(vm.daily.streak, "Tag", "Tage")),
                "🏅" to ("Längste Serie" to plural(vm.daily.bestStreak, "Tag", "Tage")),
                "🎁" to ("Tagesbelohnungen" to st.dailyClaims.toString()),
                "📜" to ("Tagesaufgaben erledigt" to st.questsCompleted.toString()),
                "🏆" to ("Erfolge" to "${vm.achievementsDone()} / ${Achievements.all.size}"),
                "💎" to ("Kristalle" to vm.cosmetics.crystals.toString()),
            ))
        }

        // Each power-up counter is shown as its plain integer, without formatAmount.
        item {
            StatSection("Power-ups", listOf(
                "⚒️" to ("Hämmer benutzt" to st.hammersUsed.toString()),
                "🍺" to ("Tray getauscht" to st.rerollsUsed.toString()),
                "🛟" to ("Rettungen gekauft" to st.rescuesBought.toString()),
                "💣" to ("Bomben gezündet" to st.bombsUsed.toString()),
                "↩️" to ("Züge zurückgenommen" to st.undosUsed.toString()),
            ))
        }

        // This spacer adds 8 dp below the last section, on top of the list's 12 dp content
        // padding.
        item {
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Shows a headline tile with the value above an upper-cased label, both centred. The caller's
 * modifier comes first in the chain, so the weight it sets decides the tile's width before
 * clipping and padding apply.
 */
@Composable
private fun Highlight(label: String, value: String, modifier: Modifier = Modifier) {
    val c = palette
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(c.panel)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            value,
            color = c.accent,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center,
        )
        Text(
            label.uppercase(),
            color = c.textMuted,
            fontSize = 9.sp,
            letterSpacing = 1.2.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Each row is a nested pair of icon to (label to value), so callers build rows with the infix form
 * "icon" to ("label" to value).
 */
@Composable
private fun StatSection(title: String, rows: List<Pair<String, Pair<String, String>>>) {
    val c = palette
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.panel)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Text(
            title.uppercase(),
            color = c.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Spacer(Modifier.height(8.dp))
        // The outer pair is destructured in the lambda parameters and the inner pair on the next
        // line, which splits each row into icon, label and value.
        rows.forEachIndexed { idx, (icon, pair) ->
            val (label, value) = pair
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(icon, fontSize = 14.sp)
                Spacer(Modifier.width(10.dp))
                // The label takes all remaining width via weight 1f, which pushes the value text
                // flush against the right edge of the section.
                Text(
                    label,
                    color = c.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    value,
                    color = c.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }
            // A divider is drawn only between rows, never after the last one. A section with a
            // single row therefore has no divider.
            if (idx < rows.lastIndex) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(c.track.copy(alpha = 0.35f)),
                )
            }
        }
    }
}

/**
 * Turns an epoch-millisecond timestamp into a day.month.year string.
 */
private fun formatDate(millis: Long): String {
    // Zero or negative timestamps count as unset and show a dash instead of a date near the epoch.
    if (millis <= 0L) return "–"
    // A new formatter is created on every call, so no SimpleDateFormat instance is shared. The
    // date is rendered in the device's default time zone, so 1 Jan 2024 00:30 UTC can read as
    // 31.12.2023 in a western zone.
    val fmt = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY)
    return fmt.format(Date(millis))
}
