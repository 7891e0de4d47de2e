/*
 * Renders the meta-progression screen as one scrolling column of four cards (rank, daily reward,
 * daily quests, achievements), plus a separate daily reward dialog. Every card reads its state
 * from the GameViewModel on each composition and sends taps back through view-model calls such as
 * claimLevelRewards, claimDaily, claimQuest and dismissDailyDialog. None of the cards holds
 * mutable state of its own. The rank card caches its pending reward and the achievement card
 * caches its sort order with remember, each keyed on the values that should trigger a recompute.
 * The daily card and the dialog both use dailyCycleIndex, dailyClaimable and DAILY_REWARDS to show
 * which day of the streak is up.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.GameViewModel
import com.example.idelblock.meta.AchievementDef
import com.example.idelblock.meta.Achievements
import com.example.idelblock.meta.DAILY_REWARDS
import com.example.idelblock.meta.ISLAND_PASS_CRYSTALS
import com.example.idelblock.meta.Quest
import com.example.idelblock.meta.plural
import com.example.idelblock.ui.theme.palette

/**
 * Meta-Fortschritt untereinander: Rang, Tagesbelohnung, Tagesaufgaben und Erfolge.
 */
@Composable
fun QuestScreen(
    vm: GameViewModel,
    onOpenShop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // t holds the theme colours; every composable in this file reads palette the same way and
    // picks colours from it.
    val t = palette

    // Each card is a single lazy item, so a card is composed only when it scrolls into view, and
    // it recomposes as a whole.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(t.screen),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { RankCard(vm, onOpenShop) }
        item { DailyCard(vm) }
        item { QuestCard(vm) }
        item { AchievementCard(vm) }
        // Adds 64 dp of empty space under the last card, so the achievement list can scroll up
        // past the bottom edge.
        item { Spacer(Modifier.height(64.dp)) }
    }
}

/**
 * Rang mit Erfahrungsbalken, abholbaren Rangbelohnungen und, ohne Pass, einem Hinweis auf den Insel-Pass.
 */
@Composable
private fun RankCard(
    vm: GameViewModel,
    onOpenShop: () -> Unit,
) {
    val t = palette
    // p is the progression snapshot; the rank number, XP figures, claim state and pass ownership
    // on this card all come from it.
    val p = vm.progression

    // pendingLevelReward() is recomputed only when the claimed level, the claimed pass level, the
    // current level or pass ownership changes. A change to any other input keeps the cached value
    // until one of these four keys moves.
    val pendingLevel = remember(
        p.claimedLevel, p.claimedPassLevel, p.level, p.passOwned,
    ) { vm.pendingLevelReward() }

    SectionCard(
        title = "Rang ${p.level}",
        subtitle = "Erfahrung sammelst du mit jedem Stein und jeder Reihe",
        trailing = {
            if (p.passOwned) {
                Text("🎟️ Pass aktiv", color = t.gold, fontSize = 11.sp, fontWeight = FontWeight.Black)
            }
        },
    ) {
        // XP bis zum nächsten Rang
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${p.xpIntoLevel} / ${p.xpForLevel} XP",
                color = t.textSecondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
            // The weighted spacer takes up the free width, which pushes the next-rank label to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))
            Text("nächster Rang ${p.level + 1}", color = t.textMuted, fontSize = 11.sp)
        }
        Spacer(Modifier.height(6.dp))
        // levelProgress fills the gold bar; the text above shows the same progress as absolute XP
        // numbers.
        ProgressTrack(progress = p.levelProgress, color = t.gold, height = 8.dp)

        Spacer(Modifier.height(12.dp))

        // hasRewards decides between the claim row and the "all claimed" note, so only one of the
        // two is ever shown.
        if (p.hasRewards) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The count adds normal and pass levels; for example, 2 unclaimed levels plus
                    // 2 unclaimed pass levels reads "4 Belohnungen bereit".
                    Text(
                        "${p.unclaimedLevels + p.unclaimedPassLevels} Belohnungen bereit",
                        color = t.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        pendingLevel.summary(),
                        color = t.green,
                        fontSize = 11.sp,
                    )
                }
                // One tap claims every pending level and pass reward at once through
                // claimLevelRewards. The button is always enabled here, because this row only
                // exists when hasRewards is true.
                ActionButton("Abholen", enabled = true, accent = t.gold) { vm.claimLevelRewards() }
            }
        } else {
            Text(
                "Alle Rangbelohnungen abgeholt. Weiterspielen bringt den nächsten Rang.",
                color = t.textMuted,
                fontSize = 11.sp,
            )
        }

        // The pass promotion appears only while the pass is not owned; once passOwned is true, the
        // trailing "Pass aktiv" label replaces it.
        if (!p.passOwned) {
            Spacer(Modifier.height(10.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(t.panelAccent)
                    .clickable {
                        // The tap sound plays before navigation, so it still plays even if
                        // onOpenShop replaces this screen.
                        vm.playUiTap()
                        onOpenShop()
                    }
                    .padding(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("🎟️", fontSize = 20.sp)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Insel-Pass",
                            color = t.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            "Jeder Rang zahlt zusätzlich – rückwirkend ab Rang 1",
                            color = t.textMuted,
                            fontSize = 11.sp,
                        )
                    }
                    // Shows the pass price in crystals from the shared ISLAND_PASS_CRYSTALS
                    // constant.
                    Text(
                        "💎 $ISLAND_PASS_CRYSTALS",
                        color = t.gold,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }
    }
}

// --- Tagesbelohnung --------------------------------------------------------

@Composable
private fun DailyCard(vm: GameViewModel) {
    val t = palette
    // today is the position in DAILY_REWARDS for the current streak day; claimable tells whether
    // that day's reward is still open.
    val today = vm.dailyCycleIndex
    val claimable = vm.dailyClaimable

    // While the reward is claimable, the subtitle shows the streak day the claim would reach.
    // After claiming, it shows the current streak, with plural choosing "Tag" or "Tage".
    SectionCard(
        title = "Tagesbelohnung",
        subtitle = if (claimable) "Tag ${vm.dailyStreakIfClaimed} deiner Serie wartet"
        else "Serie: ${plural(vm.daily.streak, "Tag", "Tage")} · morgen geht es weiter",
        trailing = {
            Text(
                "🔥 ${vm.daily.streak}",
                color = t.gold,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
            )
        },
    ) {
        // Eine Kachel je Tag der Serie; der heute abholbare Tag ist hervorgehoben.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Tile states traced for today = 2: if claimable, index 2 is highlighted, 0 and 1 are
            // muted, and 3 onward stay normal. If already claimed, 0 through 2 are muted and no
            // tile is highlighted.
            DAILY_REWARDS.forEachIndexed { index, reward ->
                val isToday = claimable && index == today
                val isPast = index < today || (!claimable && index <= today)
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (isToday) t.panelAccent else t.panelHigh)
                        .then(
                            if (isToday) Modifier.border(2.dp, t.gold, RoundedCornerShape(10.dp))
                            else Modifier
                        )
                        .padding(vertical = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(reward.icon, fontSize = 15.sp)
                    Text(
                        reward.short,
                        color = if (isPast) t.textMuted else t.textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The day label comes from reward.day, not from the list index.
                    Text("T${reward.day}", color = t.textMuted, fontSize = 8.sp)
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // The button disables itself once the day is claimed; it calls the same claimDaily as the
        // dialog's confirm button.
        ActionButton(
            label = if (claimable) "Belohnung abholen" else "Heute bereits abgeholt",
            enabled = claimable,
            modifier = Modifier.fillMaxWidth(),
            accent = t.gold,
        ) { vm.claimDaily() }
    }
}

/**
 * Dialog zur Tagesbelohnung: einsammeln oder auf später verschieben.
 */
@Composable
fun DailyRewardDialog(vm: GameViewModel) {
    val t = palette
    val today = vm.dailyCycleIndex
    // coerceIn keeps the lookup inside the list: a negative index shows the first reward and one
    // past lastIndex shows the last, instead of throwing.
    val reward = DAILY_REWARDS[today.coerceIn(0, DAILY_REWARDS.lastIndex)]

    // Confirm claims first and then closes the dialog. The "Später" button and a tap outside the
    // dialog only close it, so the reward stays claimable on the daily card.
    AlertDialog(
        onDismissRequest = { vm.dismissDailyDialog() },
        containerColor = t.panel,
        titleContentColor = t.textPrimary,
        textContentColor = t.textSecondary,
        title = {
            Text(
                "Tag ${vm.dailyStreakIfClaimed} deiner Serie",
                fontWeight = FontWeight.Black,
            )
        },
        text = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(reward.icon, fontSize = 44.sp)
                Spacer(Modifier.height(8.dp))
                Text(
                    reward.summary(),
                    color = t.green,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                // On the last index, the note says the streak restarts. Otherwise today + 2 is
                // tomorrow's 1-based day number; for example, today 0 gives "Tag 2". This uses the
                // unclamped index, unlike the reward lookup above.
                Text(
                    if (today == DAILY_REWARDS.lastIndex)
                        "Der siebte Tag ist der größte. Morgen beginnt die Serie von vorn."
                    else "Komm morgen wieder – Tag ${today + 2} bringt mehr.",
                    color = t.textMuted,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                vm.claimDaily()
                vm.dismissDailyDialog()
            }) { Text("Einsammeln", color = t.gold, fontWeight = FontWeight.Black) }
        },
        dismissButton = {
            TextButton(onClick = { vm.dismissDailyDialog() }) {
                // Muted colour marks this as the secondary choice next to the gold confirm button.
                Text("Später", color = t.textMuted)
            }
        },
    )
}

// --- Tagesaufgaben ---------------------------------------------------------

@Composable
private fun QuestCard(vm: GameViewModel) {
    val t = palette
    // The quest list is read straight from the view model, so claimed flags and progress update on
    // the next recomposition.
    val quests = vm.quests.quests

    // The trailing counter counts claimed quests, not completed ones; a finished but unclaimed
    // quest does not raise it.
    SectionCard(
        title = "Tagesaufgaben",
        subtitle = "Drei Aufgaben, jeden Tag neu – um Mitternacht wird gewechselt",
        trailing = {
            val done = quests.count { it.claimed }
            Text(
                "$done/${quests.size}",
                color = t.textMuted,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
        },
    ) {
        // An empty list shows a loading note instead of rows.
        if (quests.isEmpty()) {
            Text(
                "Die Aufgaben für heute werden geladen.",
                color = t.textMuted,
                fontSize = 12.sp,
            )
        } else {
            // claimQuest receives the list position, so the claim targets whatever quest sits at
            // that index. Dividers go only between rows, never after the last.
            quests.forEachIndexed { index, quest ->
                QuestRow(quest) { vm.claimQuest(index) }
                if (index < quests.lastIndex) RowDivider()
            }
        }
    }
}

/**
 * Each row shows one quest's icon, title, progress bar, counts and reward, with a right-hand
 * control that depends on its state.
 */
@Composable
private fun QuestRow(quest: Quest, onClaim: () -> Unit) {
    val t = palette
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(quest.kind.icon, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))

        Column(Modifier.weight(1f)) {
            Text(
                quest.title,
                color = if (quest.claimed) t.textMuted else t.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(4.dp))
            // The bar turns green once the quest is done and uses the accent colour before that.
            ProgressTrack(quest.ratio, color = if (quest.done) t.green else t.accent, height = 5.dp)
            Spacer(Modifier.height(3.dp))
            Row {
                Text(
                    "${quest.progress} / ${quest.target}",
                    color = t.textMuted,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                )
                Spacer(Modifier.width(10.dp))
                Text(quest.reward.summary(), color = t.textMuted, fontSize = 10.sp)
            }
        }

        Spacer(Modifier.width(8.dp))

        // The branches are checked in order: claimed, then done, then in progress. A quest that is
        // both done and claimed shows the check mark, not the claim button. The percentage
        // truncates, so a ratio of 0.456 shows "45 %".
        when {
            quest.claimed -> Text(
                "✓",
                color = t.green,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(horizontal = 10.dp),
            )
            quest.done -> ActionButton("Abholen", enabled = true, accent = t.gold, onClick = onClaim)
            else -> Text(
                "${(quest.ratio * 100).toInt()} %",
                color = t.textMuted,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.padding(horizontal = 6.dp),
            )
        }
    }
}

// --- Erfolge ---------------------------------------------------------------

@Composable
private fun AchievementCard(vm: GameViewModel) {
    val t = palette
    // ctx is the state snapshot that every done, ratio and progress call on this card is evaluated
    // against.
    val ctx = vm.achievementContext()
    // done is counted afresh on each composition and drives both the header counter and the sort
    // cache below.
    val done = Achievements.all.count { it.done(ctx) }

    SectionCard(
        title = "Erfolge",
        subtitle = "Einmalige Kristalle für besondere Marken",
        trailing = {
            Text(
                "$done/${Achievements.all.size}",
                color = t.textMuted,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
        },
    ) {
        // The overall bar fills by the share of completed achievements; for example, 3 of 12 gives
        // 0.25.
        ProgressTrack(done.toFloat() / Achievements.all.size, color = t.green, height = 6.dp)
        Spacer(Modifier.height(10.dp))

        // Offene Erfolge zuerst, nach Fortschritt absteigend; abgeschlossene am Ende.
        val sorted = remember(done) {
            // false sorts before true, so open achievements come first. Negating the ratio puts
            // higher progress first: open 0.8, then open 0.3, then the completed ones. The order
            // is re-sorted only when done changes, so progress that completes nothing keeps the
            // old order.
            Achievements.all.sortedWith(
                compareBy<AchievementDef>(
                    { it.done(ctx) },
                    { -it.ratio(ctx) },
                )
            )
        }

        // Each row gets the view model and builds its own context instead of reusing ctx.
        sorted.forEach { def ->
            AchievementRow(def, vm)
        }
    }
}

/**
 * Draws one achievement: a tinted icon badge, title and description, a progress line while it is
 * open, and its crystal reward.
 */
@Composable
private fun AchievementRow(def: AchievementDef, vm: GameViewModel) {
    val t = palette
    // The context is fetched again per row, so each row evaluates done and progress on its own.
    val ctx = vm.achievementContext()
    val done = def.done(ctx)

    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A completed achievement tints its badge with the tier colour at 22 % alpha; an open one
        // uses the neutral panel colour.
        Box(
            Modifier
                .clip(RoundedCornerShape(9.dp))
                .background(
                    if (done) Color(def.tier.color).copy(alpha = 0.22f) else t.panelHigh
                )
                .padding(horizontal = 7.dp, vertical = 5.dp),
        ) {
            Text(def.icon, fontSize = 15.sp)
        }
        Spacer(Modifier.width(10.dp))

        Column(Modifier.weight(1f)) {
            Text(
                def.title,
                color = if (done) t.textPrimary else t.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(def.description, color = t.textMuted, fontSize = 10.sp)
            // The bar and the numbers appear only while the achievement is open; completed ones
            // show just their title and description.
            if (!done) {
                Spacer(Modifier.height(3.dp))
                ProgressTrack(def.ratio(ctx), color = Color(def.tier.color), height = 4.dp)
                // def.format is applied to both the current progress and the target, so both
                // numbers share one notation.
                Text(
                    "${def.format(def.progress(ctx))} / ${def.format(def.target)}",
                    color = t.textMuted,
                    fontSize = 9.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        Spacer(Modifier.width(8.dp))
        // The crystal reward is always shown; completion adds a check mark and switches the colour
        // to green.
        Text(
            text = if (done) "✓ ${def.crystals} 💎" else "${def.crystals} 💎",
            color = if (done) t.green else t.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
        )
    }
}
