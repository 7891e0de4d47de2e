/*
 * Tests the settings screen, opened with the gear in the top bar, and the settings it writes.
 * Switches are found as the toggleable node beside their label and clicked through their semantics
 * action, and the slider is set through SetProgress. Persistence is checked by tearing the
 * activity down and reading the settings from a new AppHost.
 */
package com.example.idelblock

import android.Manifest
import android.content.Context
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.GameSettings
import com.example.idelblock.meta.GameStats
import com.example.idelblock.meta.Progression
import com.example.idelblock.meta.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    /**
     * settle lets the screen change finish before a test looks for its nodes.
     */
    private fun settings(save: SaveData = SaveData()) = AppHost(settled(save)).apply {
        click("⚙️")
        settle()
    }

    private fun AppHost.flip(label: String) {
        // Clicks through the switch's semantics action rather than by a touch, then idle runs the
        // resulting state change and recomposition.
        beside(label) { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun eachSwitchFlipsItsSettingAndTheChangeIsSaved() {
        val host = settings()
        assertTrue(host.has("Soundeffekte"))
        // Each of the six switches is flipped once, and all six are expected false afterwards, so
        // each one is on in a default save.
        for (label in listOf("Soundeffekte", "Musik", "Vibration", "Dunkler Modus", "Erinnerungen", "Hinweise")) host.flip(label)
        // Pausing, stopping and destroying the activity must leave the save written, since the new
        // AppHost below sees only what was stored.
        host.controller.pause().stop().destroy()
        assertEquals(
            GameSettings(soundEnabled = false, musicEnabled = false, vibrationEnabled = false, darkMode = false, notificationsEnabled = false, hintsEnabled = false),
            AppHost().vm.settings,
        )
    }

    @Test
    fun aVolumeSliderSetsItsVolume() {
        val host = settings()
        // The first node with a SetProgress action is the sound slider; setting it to 0.3 must end
        // up in soundVolume.
        host.nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!.invoke(0.3f)
        host.idle()
        assertEquals(0.3f, host.vm.settings.soundVolume, 1e-6f)
    }

    @Test
    fun darkModeTurnsTheAppDark() {
        val host = settings(SaveData(settings = GameSettings(darkMode = false)))
        // Samples one pixel 3 px from the left edge at half height and takes its luminance, 0 for
        // black up to 1 for white.
        fun brightness() = host.bitmap().let { Color.luminance(it.getPixel(3, it.height / 2)) }
        val light = brightness()
        host.flip("Dunkler Modus")
        host.settle()
        assertTrue(host.vm.settings.darkMode)
        // Dark mode must be at least 0.3 darker than before; the light value is the failure
        // message.
        assertTrue("$light", brightness() < light - 0.3f)
    }

    @Test
    fun remindersSwitchedOffAndOnAgainAskForThePermission() {
        // Marks the notification prompt as already made, so no permission is asked at start, which
        // the null check below relies on.
        RuntimeEnvironment.getApplication().getSharedPreferences("idle_block_ui", Context.MODE_PRIVATE)
            .edit().putBoolean("notifications_prompted", true).commit()
        val host = settings()
        assertNull(shadowOf(host.activity).lastRequestedPermission)
        // Off, then on again: switching reminders back on must request POST_NOTIFICATIONS.
        host.flip("Erinnerungen")
        host.flip("Erinnerungen")
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(host.activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun theTutorialComesBackOnThePuzzleTab() {
        val host = settings()
        // Going back from settings lands on the puzzle tab, where the tutorial must show again.
        host.click("Tutorial erneut zeigen")
        host.click("←  Zurück")
        host.settle()
        assertTrue(host.has("So geht's"))
    }

    @Test
    fun legalPagesOpenAndCloseBackToSettingsAndTheAdSettingsComplete() {
        val host = settings()
        // Each legal page replaces the settings, seen by the missing sound label, and its back
        // button brings them back.
        for (page in listOf("Impressum", "Datenschutzerklärung")) {
            host.click(page)
            host.settle()
            assertFalse(host.has("Soundeffekte"))
            host.click("←  Zurück")
            host.settle()
            assertTrue(host.has("Soundeffekte"))
        }
        host.click("Werbe-Einstellungen")
        // The ad-consent flow must finish while the settings screen stays in place.
        assertTrue(host.ads.consentFlowDone)
        assertTrue(host.has("Werbe-Einstellungen"))
    }

    @Test
    fun resetAsksFirstAndKeepsSettingsCrystalsSkinsAndThePass() {
        val cosmetics = CosmeticsState(crystals = 42, ownedBlockSkins = setOf(BlockSkin.CLASSIC, BlockSkin.CANDY), blockSkin = BlockSkin.CANDY)
        val host = settings(SaveData(
            resources = Resources(500.0, 300.0, 100.0),
            city = CityState(mapOf(BuildingId.SAWMILL to 4)),
            stats = GameStats(linesCleared = 120),
            settings = GameSettings(soundEnabled = false),
            cosmetics = cosmetics,
            progression = Progression(passOwned = true),
        ))
        // Cosmetics before the reset; afterwards only crystalsFromLines may differ.
        val kept = host.vm.cosmetics
        host.click("Fortschritt zurücksetzen")
        // Cancelling in the confirmation dialog leaves the resources untouched.
        host.click("Abbrechen", host.dialog())
        assertEquals(Resources(500.0, 300.0, 100.0), host.vm.resources)
        host.click("Fortschritt zurücksetzen")
        // Confirming wipes resources, city and stats but keeps settings, the pass and the
        // cosmetics, apart from crystalsFromLines going to 0.
        host.click("Zurücksetzen", host.dialog())
        val vm = host.vm
        assertEquals(Resources(), vm.resources)
        assertEquals(CityState(), vm.city)
        assertEquals(0L, vm.stats.linesCleared)
        assertFalse(vm.settings.soundEnabled)
        assertEquals(kept.copy(crystalsFromLines = 0), vm.cosmetics)
        assertTrue(vm.progression.passOwned)
    }
}
