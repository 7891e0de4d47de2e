/*
 * Builds the root Compose screen of the idle game: a scaffold with a top bar, a resource bar, a
 * badged bottom navigation bar and a body that crossfades between a legal page, the settings and
 * one of the main tabs. Three remembered values (tab, settings flag, legal page) pick the body,
 * with the legal page over settings over the main tab. After the scaffold it adds the offline
 * report dialog, the daily reward dialog, a timed banner and the ad consent notice. The view model
 * drives most of these layers, while the ad manager from the composition local drives the notice.
 */
package com.example.idelblock.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.Banner
import com.example.idelblock.GameViewModel
import com.example.idelblock.ads.LocalAdManager
import com.example.idelblock.meta.OfflineReport
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.ui.theme.palette
import kotlinx.coroutines.delay

/**
 * Root composable, recomposed from the view model's observable state; tab and screen choices are
 * kept locally and only handed down as callbacks.
 */
@Composable
fun IdleBlockApp(vm: GameViewModel) {
    val colors = palette
    var tab by remember { mutableStateOf(Tab.PUZZLE) }
    var showSettings by remember { mutableStateOf(false) }
    var legalPage by remember { mutableStateOf<LegalPage?>(null) }

    // Both handlers are enabled while a legal page is open over settings; the one registered later
    // gets back presses first, so back closes the legal page and returns to settings before
    // closing settings.
    BackHandler(enabled = showSettings) { showSettings = false }
    BackHandler(enabled = legalPage != null) { legalPage = null }

    // Counts shown as badges on the City, Shop and Quests tabs.
    val cityBadge by remember { derivedStateOf { vm.affordableUpgrades() } }
    // Each derivedStateOf reruns its lambda when the state it reads changes, and the badges
    // recompose only when a count actually differs.
    val shopBadge by remember { derivedStateOf { vm.shopBadge() } }
    val questBadge by remember { derivedStateOf { vm.questBadge() } }

    Scaffold(
        containerColor = colors.screen,
        topBar = {
            Column(
                modifier = Modifier
                    .background(colors.screen)
                    .windowInsetsPadding(WindowInsets.statusBars),
            ) {
                // The gear button toggles settings, and each toggle also clears any legal page so
                // the body falls back to settings or the main tab.
                TopRow(
                    vm = vm,
                    settingsOpen = showSettings,
                    onToggleSettings = {
                        vm.playUiTap()
                        showSettings = !showSettings
                        // Toggling settings also leaves any open legal page.
                        legalPage = null
                    },
                )
                ResourceBar(vm.resources, vm.city)
            }
        },
        bottomBar = {
            if (!showSettings) {
                // The bar is hidden while settings is shown, and legal pages are opened only from
                // settings, so it stays hidden on legal pages too.
                NavigationBar(containerColor = colors.panel) {
                    Tab.entries.forEach { t ->
                        val badge = when (t) {
                            Tab.CITY -> cityBadge
                            Tab.SHOP -> shopBadge
                            Tab.QUESTS -> questBadge
                            else -> 0
                        }
                        // The tap sound plays only when switching to another tab, not when
                        // re-selecting the current one.
                        NavigationBarItem(
                            selected = tab == t,
                            onClick = {
                                if (tab != t) vm.playNavTap()
                                tab = t
                            },
                            icon = {
                                BadgedBox(badge = {
                                    if (badge > 0) Badge { Text("$badge") }
                                }) {
                                    Text(t.icon, fontSize = 20.sp)
                                }
                            },
                            label = { Text(t.label, fontSize = 10.sp) },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = colors.textPrimary,
                                selectedTextColor = colors.textPrimary,
                                indicatorColor = colors.panelHigh,
                                unselectedIconColor = colors.textMuted,
                                unselectedTextColor = colors.textMuted,
                            ),
                        )
                    }
                }
            }
        },
    ) { inner ->
        val pageModifier = Modifier
            .fillMaxSize()
            .padding(inner)
        // Copied into a local so the null check can smart-cast; a delegated var cannot be
        // smart-cast.
        val destination = legalPage
        // Priority: a legal page wins over settings, and settings wins over the tab; for example,
        // with settings open and a legal page set, the legal page shows.
        val screen: Screen = when {
            destination != null -> Screen.Legal(destination)
            showSettings -> Screen.Settings
            else -> Screen.Main(tab)
        }
        // Fades over 220 ms whenever the screen changes; the lambda uses the Crossfade's own
        // state, so the outgoing screen keeps its old content while it fades out.
        Crossfade(
            targetState = screen,
            animationSpec = tween(durationMillis = 220),
            label = "screen",
        ) { destination ->
            when (destination) {
                is Screen.Legal -> LegalScreen(
                    page = destination.page,
                    onBack = { legalPage = null },
                    modifier = pageModifier,
                )

                Screen.Settings -> SettingsScreen(
                    vm = vm,
                    onBack = { showSettings = false },
                    onOpenLegal = { legalPage = it },
                    modifier = pageModifier,
                )

                is Screen.Main -> when (destination.tab) {
                    Tab.CITY -> CityScreen(vm, pageModifier)
                    Tab.SHOP -> ShopScreen(vm, pageModifier)
                    // Quests can jump the user straight to the Shop tab.
                    Tab.QUESTS -> QuestScreen(vm, { tab = Tab.SHOP }, pageModifier)
                    // The puzzle screen's callback switches to the City tab.
                    Tab.PUZZLE -> PuzzleScreen(vm, { tab = Tab.CITY }, pageModifier)
                    Tab.STATS -> StatsScreen(vm, pageModifier)
                }
            }
        }
    }

    // Modal offline summary shown on top of whatever layer is active.
    vm.offlineReport?.let { report ->
        OfflineDialog(report) { vm.dismissOfflineReport() }
    }

    // The daily reward dialog is shown while the view model's flag is set; it receives the view
    // model to handle its own actions.
    if (vm.showDailyDialog) {
        DailyRewardDialog(vm)
    }

    BannerOverlay(vm)

    // With no ad manager provided, the composition local yields null and no notice is shown.
    LocalAdManager.current?.let { ads ->
        if (ads.noticeVisible) AdConsentNotice(onContinue = ads::continueFromNotice)
    }
}

/**
 * Top row: title, rank chip, a flexible gap, the crystal chip and the settings gear.
 */
@Composable
private fun TopRow(vm: GameViewModel, settingsOpen: Boolean, onToggleSettings: () -> Unit) {
    val colors = palette
    // The gear turns while settings are open.
    val spin by animateFloatAsState(
        targetValue = if (settingsOpen) 120f else 0f,
        animationSpec = tween(durationMillis = 420),
        label = "gear",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, end = 10.dp, top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Idle Block",
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.width(10.dp))
        RankChip(vm)
        // The weighted empty box takes the leftover width, pushing the crystals and gear to the
        // end.
        Box(modifier = Modifier.weight(1f))
        CrystalChip(vm.cosmetics.crystals)
        Spacer(Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.panel)
                .clickable(onClick = onToggleSettings),
            contentAlignment = Alignment.Center,
        ) {
            Text("⚙️", fontSize = 18.sp, modifier = Modifier.graphicsLayer(rotationZ = spin))
        }
    }
}

/**
 * Shows the player level and a 34 dp progress bar whose filled part is levelProgress times the
 * track width, so 0.5 fills 17 dp.
 */
@Composable
private fun RankChip(vm: GameViewModel) {
    val colors = palette
    val p = vm.progression
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(colors.panel)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("⭐", fontSize = 11.sp)
        Text(" ${p.level}", color = colors.gold, fontSize = 12.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.width(6.dp))
        Box(
            modifier = Modifier
                .width(34.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(colors.track),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(p.levelProgress)
                    .height(4.dp)
                    .background(colors.accent),
            )
        }
    }
}

/**
 * Pill showing the crystal count passed in from the cosmetics state.
 */
@Composable
private fun CrystalChip(crystals: Int) {
    val colors = palette
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(colors.panelAccent)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("💎", fontSize = 12.sp)
        Text(" $crystals", color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Shows the view model's current banner for about 2.4 s, fades it out, then asks the view model to
 * clear it.
 */
@Composable
private fun BannerOverlay(vm: GameViewModel) {
    val colors = palette
    val banner = vm.banner
    // `shown` drives a fade in, then (after 2.4s) a fade out and a state reset.
    var shown by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (shown && banner != null) 1f else 0f,
        animationSpec = tween(durationMillis = 220),
        label = "banner",
    )
    // Keyed on the banner id, so a new banner cancels the running timer and starts a fresh one; a
    // changed banner with the same id does not restart it.
    LaunchedEffect(banner?.id) {
        if (banner == null) {
            shown = false
            return@LaunchedEffect
        }
        // Fade in, hold for 2.4 s, then fade out.
        shown = true
        delay(2400)
        shown = false
        // Waits out the 220 ms fade-out so the banner is removed only after it has become
        // invisible.
        delay(220)
        vm.dismissBanner()
    }
    // Nothing is composed when there is no banner or once the fade has nearly finished.
    if (banner == null || alpha <= 0.01f) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 4.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Row(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(horizontal = 16.dp)
                .alpha(alpha)
                .clip(RoundedCornerShape(14.dp))
                .background(colors.overlay)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(banner.icon, fontSize = 22.sp)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(banner.title, color = colors.gold, fontSize = 14.sp, fontWeight = FontWeight.Black)
                // The detail line is optional; an empty detail shows only the title.
                if (banner.detail.isNotEmpty()) {
                    Text(banner.detail, color = colors.textSecondary, fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * Both the button and a tap outside the dialog call the same dismiss callback, so the report is
 * cleared either way.
 */
@Composable
private fun OfflineDialog(report: OfflineReport, onDismiss: () -> Unit) {
    val colors = palette
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Einsammeln", color = colors.accent) }
        },
        title = { Text("✨ Willkommen zurück") },
        text = {
            Column {
                Text("Deine Insel hat ${formatSpan(report.seconds)} weitergearbeitet:")
                Spacer(Modifier.height(10.dp))
                // Only resources that gained at least one unit get a line.
                if (report.gained.wood >= 1) Text("🪵  +${formatAmount(report.gained.wood)} Holz")
                if (report.gained.stone >= 1) Text("🪨  +${formatAmount(report.gained.stone)} Stein")
                if (report.gained.gold >= 1) Text("🪙  +${formatAmount(report.gained.gold)} Gold")
                // Shown when the report says the gain was capped by storage.
                if (report.cappedByStorage) {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "Die Offline-Zeit war länger als dein Lagerhaus abdeckt – baue es aus, um mehr mitzunehmen.",
                        color = colors.gold,
                        fontSize = 12.sp,
                    )
                }
            }
        },
        containerColor = colors.panel,
        titleContentColor = colors.textPrimary,
        textContentColor = colors.textSecondary,
    )
}

/**
 * Turns a duration into hours and minutes, dropping leftover seconds once a minute or more has
 * passed: 3725 gives "1 h 2 min", 3630 gives "1 h", 125 gives "2 min", 59 gives "59 s".
 */
private fun formatSpan(seconds: Long): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    return when {
        h > 0 && m > 0 -> "$h h $m min"
        h > 0 -> "$h h"
        m > 0 -> "$m min"
        else -> "$seconds s"
    }
}
