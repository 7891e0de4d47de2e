package com.example.idelblock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.GameViewModel
import com.example.idelblock.ads.LocalAdManager
import com.example.idelblock.ui.theme.palette

/**
 * Einstellungen: Ton, Musik, Vibration, Darstellung, Erinnerungen, Hinweise, Werbung, Rechtliches
 * und das Zurücksetzen des Fortschritts.
 */
@Composable
fun SettingsScreen(
    vm: GameViewModel,
    onBack: () -> Unit,
    onOpenLegal: (LegalPage) -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = palette
    val s = vm.settings
    val ads = LocalAdManager.current
    var confirmReset by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxSize().background(t.screen).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "←  Zurück",
            modifier = Modifier.fillMaxWidth().clickable(onClick = onBack).padding(vertical = 6.dp),
            color = t.textMuted,
            fontSize = 14.sp,
        )
        SectionCard(title = "Ton & Musik") {
            ToggleRow("Soundeffekte", s.soundEnabled, SoundEnabledSetter(vm)) { SoundWavesAnimation(s.soundEnabled) }
            VolumeRow("Lautstärke Effekte", s.soundVolume, s.soundEnabled, SoundVolumeSetter(vm))
            RowDivider()
            ToggleRow("Musik", s.musicEnabled, MusicEnabledSetter(vm)) { MusicNotesAnimation(s.musicEnabled) }
            VolumeRow("Lautstärke Musik", s.musicVolume, s.musicEnabled, MusicVolumeSetter(vm))
            RowDivider()
            ToggleRow("Vibration", s.vibrationEnabled, VibrationEnabledSetter(vm)) { VibrationAnimation(s.vibrationEnabled) }
        }
        SectionCard(title = "Spiel") {
            ToggleRow("Dunkler Modus", s.darkMode, DarkModeSetter(vm)) { ThemeAnimation(s.darkMode) }
            RowDivider()
            ToggleRow("Erinnerungen", s.notificationsEnabled, NotificationsEnabledSetter(vm)) { Text("🔔", fontSize = 22.sp) }
            RowDivider()
            ToggleRow("Hinweise", s.hintsEnabled, HintsEnabledSetter(vm)) { Text("💡", fontSize = 22.sp) }
            Spacer(Modifier.height(8.dp))
            ActionButton("Tutorial erneut zeigen", enabled = true, modifier = Modifier.fillMaxWidth()) {
                vm.replayTutorial()
            }
        }
        SectionCard(title = "Datenschutz & Rechtliches") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (ads != null && ads.privacyOptionsRequired) {
                    ActionButton("Werbe-Einstellungen", enabled = true, modifier = Modifier.fillMaxWidth(), accent = t.accent) {
                        ads.openPrivacyOptions()
                    }
                }
                ActionButton("Impressum", enabled = true, modifier = Modifier.fillMaxWidth(), accent = t.accent) {
                    onOpenLegal(LegalPage.IMPRESSUM)
                }
                ActionButton("Datenschutzerklärung", enabled = true, modifier = Modifier.fillMaxWidth(), accent = t.accent) {
                    onOpenLegal(LegalPage.PRIVACY)
                }
            }
        }
        SectionCard(title = "Fortschritt", subtitle = "Einstellungen, Kristalle, Designs und der Insel-Pass bleiben erhalten") {
            ActionButton("Fortschritt zurücksetzen", enabled = true, modifier = Modifier.fillMaxWidth(), accent = t.danger) {
                confirmReset = true
            }
        }
    }

    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            containerColor = t.panel,
            titleContentColor = t.textPrimary,
            textContentColor = t.textSecondary,
            title = { Text("Fortschritt zurücksetzen?", fontWeight = FontWeight.Black) },
            text = { Text("Ressourcen, Gebäude, Statistiken und die laufende Runde werden gelöscht.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmReset = false
                    vm.resetProgress()
                }) { Text("Zurücksetzen", color = t.danger, fontWeight = FontWeight.Black) }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }) { Text("Abbrechen", color = t.textMuted) }
            },
        )
    }
}

@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, icon: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        icon()
        Spacer(Modifier.width(8.dp))
        Text(label, color = palette.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        GameSwitch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun VolumeRow(label: String, volume: Float, enabled: Boolean, onChange: (Float) -> Unit) {
    val t = palette
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = t.textSecondary, fontSize = 11.sp, modifier = Modifier.width(110.dp))
        Slider(
            value = volume,
            onValueChange = onChange,
            enabled = enabled,
            modifier = Modifier.weight(1f),
            colors = SliderDefaults.colors(thumbColor = t.accent, activeTrackColor = t.accent, inactiveTrackColor = t.track),
        )
    }
}
