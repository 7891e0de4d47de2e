/*
 * Shows a modal ad notice as a Material3 AlertDialog colored from the shared palette, with one
 * full-width button wired to the caller's onContinue. The body is an explanatory paragraph
 * followed by two highlighted points, each drawn by the private NoticePoint helper. The dialog
 * holds no visibility state of its own, so the caller must remove it inside onContinue.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.example.idelblock.ui.theme.palette

/**
 * Hinweis-Dialog zur Werbung. Schließen und Bestätigen rufen beide onContinue auf;
 * Tippen außerhalb des Dialogs schließt ihn nicht.
 */
@Composable
fun AdConsentNotice(onContinue: () -> Unit) {
    val p = palette
    // Because onDismissRequest is onContinue and outside taps are disabled, a system dismiss such
    // as back press is treated the same as pressing the button.
    AlertDialog(
        onDismissRequest = onContinue,
        confirmButton = {
            Button(
                onClick = onContinue,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = p.accent, contentColor = p.onAccent
                )
            ) { Text("Verstanden") }
        },
        icon = {
            Text("📢", fontSize = 30.sp)
        },
        title = { Text("Hinweis zur Werbung", fontWeight = FontWeight.Black) },
        text = {
            Column {
                Text(
                    "Diese App finanziert sich durch Werbeanzeigen. Dafür werden währenddessen " +
                        "ggf. technische Daten wie Werbe-IDs verarbeitet.",
                    color = p.textSecondary
                )
                // The 12 dp spacer separates the paragraph from the point rows, which supply their
                // own 6 dp bottom gaps.
                Spacer(Modifier.height(12.dp))
                // Both points share the NoticePoint layout; only the icon and text differ.
                NoticePoint("🎬", "Anzeigen starten automatisch nach einer Konfigurations-Änderung (alle 3 Klicks).")
                NoticePoint("✨", "Optional: freiwillig ein kurzes Video schauen, um 500 Coins zu erhalten.")
            }
        },
        containerColor = p.panel,
        titleContentColor = p.textPrimary,
        textContentColor = p.textSecondary,
        properties = DialogProperties(dismissOnClickOutside = false)
    )
}

@Composable
private fun NoticePoint(icon: String, text: String) {
    val p = palette
    // Modifier order matters: padding(bottom) comes before clip and background, so the 6 dp gap
    // between rows stays outside the tinted rounded box. The later padding then insets the content
    // 12 dp by 9 dp inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(p.panelHigh)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(icon, fontSize = 14.sp)
        Spacer(Modifier.width(10.dp))
        // Primary text color keeps the point text distinct from the secondary-colored paragraph
        // above.
        Text(text, color = p.textPrimary, fontSize = 13.sp)
    }
}
