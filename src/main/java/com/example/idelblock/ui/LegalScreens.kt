/*
 * Renders the two legal pages, Impressum and Datenschutzerklärung, from fixed German texts held in
 * this file. Each page is a LegalContent value made of ordered sections of paragraphs plus a
 * closing note. LegalScreen picks one of the two values from the LegalPage it is given and lays it
 * out as a single scrolling card. Every paragraph passes through withPlaceholders, which colours
 * each bracketed span so it stands out from the surrounding text. Colours come from the shared
 * palette, except for the two fixed header gradient endpoints.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.ui.theme.palette

/**
 * Interpolated into both the Impressum contact section and the privacy section on the controller,
 * so changing it here updates both pages at once.
 */
private const val CONTACT_EMAIL = "kontakt@idleblock.example"

/** Date shown in the "Stand" section of the Datenschutzerklärung. */
private const val LEGAL_UPDATED = "September 2026"

/** Matches the bracketed "fill me in" placeholders in the legal texts. */
private val PLACEHOLDER = Regex("\\[[^\\]]+]")

/**
 * Start and end colours of the header band's linear gradient; Brush.linearGradient with no offsets
 * runs diagonally from the top-left to the bottom-right of the band.
 */
private val HEADER_START = Color(0xFF1782D4)
private val HEADER_END = Color(0xFF1B2136)

/**
 * Sections are rendered in list order, each heading followed by its paragraphs. A paragraph
 * containing "\n" stays one Text and breaks into lines inside it. Every bracketed span is
 * highlighted; a paragraph made of one bracketed span, such as the USt-IdNr. one, is therefore
 * highlighted as a whole. The note is shown last, in small italic muted text below a divider.
 */
private val IMPRESSUM = LegalContent(
    icon = "📄",
    title = "Impressum",
    sections = listOf(
        LegalSection(
            heading = "Angaben gemäß § 5 DDG",
            paragraphs = listOf(
                "[Vollständiger Vor- und Nachname]\n" +
                    "[c/o-Zusatz, falls Geschäftsadresse genutzt wird (sonst Zeile löschen)]\n" +
                    "[Straße und Hausnummer]\n" +
                    "[Postleitzahl und Ort]\n" +
                    "[Land]"
            )
        ),
        LegalSection(
            heading = "Kontakt",
            paragraphs = listOf(
                "E-Mail: $CONTACT_EMAIL\n" +
                    "Telefon (optional): [Telefonnummer]"
            )
        ),
        LegalSection(
            heading = "Umsatzsteuer-ID (falls vorhanden)",
            paragraphs = listOf(
                "[USt-IdNr. nach § 27a UStG oder „Kleinunternehmer gemäß § 19 UStG, " +
                    "keine USt-IdNr.“]"
            )
        ),
        LegalSection(
            heading = "Verantwortlich für den Inhalt (§ 18 Abs. 2 MStV)",
            paragraphs = listOf("[Name wie oben]")
        ),
        LegalSection(
            heading = "Verbraucherstreitbeilegung",
            paragraphs = listOf(
                "Wir sind nicht bereit oder verpflichtet, an Streitbeilegungsverfahren vor " +
                    "einer Verbraucherschlichtungsstelle teilzunehmen."
            )
        ),
        LegalSection(
            heading = "Haftungsausschluss",
            paragraphs = listOf(
                "Idle Block ist ein Unterhaltungsspiel. Trotz sorgfältiger Kontrolle " +
                    "übernehmen wir keine Haftung für die Richtigkeit, Vollständigkeit und " +
                    "Aktualität der in der App dargestellten Inhalte.",
                "Für die Inhalte verlinkter externer Angebote (z.B. Google-Dienste) sind " +
                    "ausschließlich deren Betreiber verantwortlich; auf Rechtsverstöße war " +
                    "zum Zeitpunkt der Verlinkung nichts erkennbar."
            )
        )
    ),
    note = "Dies ist eine Platzhalter-Vorlage. Vor Veröffentlichung im Play Store müssen alle " +
        "Angaben in eckigen Klammern (Name, Anschrift, ggf. USt-IdNr.) durch echte, " +
        "ladungsfähige Daten ersetzt werden – ein Impressum mit erfundenen oder " +
        "unvollständigen Angaben ist rechtlich wirkungslos und abmahnfähig. Im Zweifel " +
        "anwaltlich prüfen lassen."
)

/**
 * Each string in a section's paragraphs list becomes its own Text, spaced 6dp from its neighbours.
 * The "Stand" section reads LEGAL_UPDATED, so that constant is the only thing to change for a new
 * revision. The controller paragraph holds two bracketed spans, which are highlighted separately
 * while the text between them keeps the normal colour.
 */
private val PRIVACY = LegalContent(
    icon = "🔒",
    title = "Datenschutzerklärung",
    sections = listOf(
        LegalSection(
            heading = "1. Verantwortlicher",
            paragraphs = listOf(
                "[Vollständiger Name], [Anschrift] (siehe Impressum), " +
                    "E-Mail: $CONTACT_EMAIL."
            )
        ),
        LegalSection(
            heading = "2. Lokal gespeicherte Daten",
            paragraphs = listOf(
                "Idle Block benötigt kein Nutzerkonto. Spielstand, Insel, Statistik und " +
                    "Einstellungen werden ausschließlich lokal auf deinem Gerät gespeichert " +
                    "(über Android Preferences) und nicht an uns übertragen. Beim " +
                    "Deinstallieren der App werden diese Daten gelöscht.",
                "Ist die Android-Datensicherung auf deinem Gerät aktiv, kann Android diese " +
                    "Daten zusätzlich in deinem Google-Konto sichern. Das übernimmt Google; " +
                    "wir haben darauf keinen Zugriff."
            )
        ),
        LegalSection(
            heading = "3. Erinnerungen",
            paragraphs = listOf(
                "Wenn du Benachrichtigungen erlaubst, meldet sich die App, wenn dein Lager " +
                    "voll ist oder die Insel lange stillsteht. Diese Erinnerungen werden " +
                    "direkt auf deinem Gerät geplant – ohne Server und ohne Push-Dienst. " +
                    "Rechtsgrundlage ist deine Einwilligung über die Benachrichtigungs" +
                    "berechtigung deines Geräts (Art. 6 Abs. 1 lit. a DSGVO). Du kannst sie " +
                    "jederzeit in den Einstellungen unter „Erinnerungen“ oder in den " +
                    "Android-Einstellungen abschalten."
            )
        ),
        LegalSection(
            heading = "4. Werbung (Google AdMob)",
            paragraphs = listOf(
                "Wenn eine Runde vorbei ist, kannst du freiwillig ein Werbevideo ansehen, um " +
                    "weiterzuspielen. Die Videos liefert Google AdMob; die App lädt dafür im " +
                    "Hintergrund Anzeigen vor. Dabei können durch Google Informationen wie " +
                    "die Werbe-ID deines Geräts, grobe Standortdaten und Interaktionen mit " +
                    "Anzeigen verarbeitet werden, auch zur Personalisierung von Werbung. " +
                    "Rechtsgrundlage ist bei personalisierter Werbung deine Einwilligung " +
                    "(Art. 6 Abs. 1 lit. a DSGVO), sonst unser berechtigtes Interesse an der " +
                    "werbefinanzierten Bereitstellung der App (Art. 6 Abs. 1 lit. f DSGVO).",
                "Nutzer:innen im EWR/UK werden vor personalisierter Werbung um " +
                    "Einwilligung gebeten (Google User Messaging Platform). Diese Einwilligung " +
                    "kannst du jederzeit in den Einstellungen unter „Werbe-Einstellungen“ " +
                    "ändern oder widerrufen. Näheres in der Google-Datenschutzerklärung " +
                    "(policies.google.com/privacy).",
                "Dabei können Daten auch in die USA " +
                    "übermittelt werden. Google verarbeitet diese Daten nach eigenen Angaben " +
                    "auf Grundlage der EU-Standardvertragsklauseln bzw. eines " +
                    "Angemessenheitsbeschlusses (EU-U.S. Data Privacy Framework), sofern " +
                    "anwendbar.",
                "Eine eigene Speicherfrist legen wir nicht fest, da diese " +
                    "Daten ausschließlich bei Google verarbeitet werden; die jeweilige " +
                    "Speicherdauer ist der Google-Datenschutzerklärung zu entnehmen."
            )
        ),
        LegalSection(
            heading = "5. In-App-Käufe (Google Play)",
            paragraphs = listOf(
                "Aktueller Stand: Kristall-Pakete lassen sich in dieser Version noch nicht " +
                    "mit Echtgeld kaufen – die Abrechnung ist nicht eingerichtet, es wird " +
                    "keine Zahlung ausgelöst und es werden keine Zahlungs- oder Kaufdaten " +
                    "verarbeitet.",
                "Sobald In-App-Käufe aktiviert werden, laufen sie über Google Play. " +
                    "Zahlungsdaten werden dann ausschließlich von Google verarbeitet " +
                    "(Rechtsgrundlage: Vertragserfüllung, Art. 6 Abs. 1 lit. b DSGVO) und " +
                    "nicht von uns eingesehen oder gespeichert."
            )
        ),
        LegalSection(
            heading = "6. Deine Rechte",
            paragraphs = listOf(
                "Du hast nach der DSGVO das Recht auf Auskunft, Berichtigung, Löschung, " +
                    "Einschränkung der Verarbeitung, Datenübertragbarkeit und Widerspruch " +
                    "sowie das Recht, eine erteilte Einwilligung jederzeit mit Wirkung für " +
                    "die Zukunft zu widerrufen. Wende dich dazu an die oben genannte " +
                    "Kontaktadresse. Da wir selbst keine personenbezogenen Daten auf eigenen " +
                    "Servern speichern, betreffen die meisten Anfragen die Anbieter " +
                    "Google AdMob bzw. Google Play direkt. Deinen Spielstand kannst du " +
                    "jederzeit selbst löschen – in den Einstellungen unter „Fortschritt " +
                    "zurücksetzen“ oder durch Deinstallation.",
                "Außerdem hast du das Recht, dich bei einer Datenschutz-Aufsichtsbehörde zu " +
                    "beschweren (Art. 77 DSGVO), z.B. bei der für deinen Wohnort zuständigen " +
                    "Landesdatenschutzbehörde."
            )
        ),
        LegalSection(
            heading = "7. Kinder",
            paragraphs = listOf(
                "Die App richtet sich nicht gezielt an Kinder unter 16 Jahren."
            )
        ),
        LegalSection(
            heading = "8. Stand",
            paragraphs = listOf("Diese Erklärung gilt für Idle Block, Stand $LEGAL_UPDATED.")
        )
    ),
    note = "Dies ist eine Platzhalter-Vorlage auf Basis der aktuell in der App eingebauten " +
        "Funktionen (Stand: lokale Speicherung, lokale Erinnerungen, AdMob-Testanzeigen, " +
        "noch inaktive In-App-Käufe). Vor Veröffentlichung Name/Anschrift im Impressum " +
        "ergänzen; bei Zweifeln anwaltlich prüfen lassen. Zusätzlich muss im " +
        "Play-Console-Eintrag eine öffentlich erreichbare URL dieser Erklärung hinterlegt " +
        "werden, und im „Data safety“-Fragebogen der Play Console müssen dieselben Angaben " +
        "stehen."
)

/** Full-screen legal page (Impressum / Datenschutzerklärung) as a card with a gradient header. */
@Composable
fun LegalScreen(
    page: LegalPage,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The palette is read once here and reused for every colour below; Divider reads palette on
    // its own.
    val colors = palette
    // Any page other than IMPRESSUM shows the privacy text, so a newly added LegalPage value would
    // fall through to it.
    val content = if (page == LegalPage.IMPRESSUM) IMPRESSUM else PRIVACY
    // The whole card is one lazy item, so the LazyColumn mainly supplies vertical scrolling and
    // the 12dp outer padding for texts longer than the screen.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colors.screen),
        contentPadding = PaddingValues(12.dp)
    ) {
        item {
            // clip comes before background so the panel colour and the gradient header are cut to
            // the 16dp rounded corners; the other way round, the background would be painted as an
            // unclipped rectangle.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.panel)
            ) {
                // Gradient header band.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.linearGradient(listOf(HEADER_START, HEADER_END)))
                        .padding(vertical = 22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon is an emoji string drawn as ordinary text, so its size is set in
                    // sp.
                    Text(content.icon, fontSize = 30.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        content.title,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The 18dp padding insets sections, divider and note alike, and spacedBy puts 14dp
                // between each of them.
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // An inner column per section keeps its heading and paragraphs 6dp apart,
                    // tighter than the 14dp between sections.
                    content.sections.forEach { section ->
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Headings are plain text, so brackets in a heading would not be
                            // highlighted.
                            Text(
                                section.heading,
                                color = colors.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Paragraphs get palette.gold as the highlight colour; the
                            // textSecondary colour set on the Text applies only to unstyled
                            // ranges, because the span style overrides it.
                            section.paragraphs.forEach { paragraph ->
                                Text(
                                    text = withPlaceholders(paragraph, colors.gold),
                                    color = colors.textSecondary,
                                    fontSize = 13.sp,
                                    lineHeight = 19.sp
                                )
                            }
                        }
                    }

                    // This divider sits inside the padded body, so it is inset 18dp from the card
                    // edges.
                    Divider()
                    Text(
                        content.note,
                        color = colors.textMuted,
                        fontSize = 11.sp,
                        fontStyle = FontStyle.Italic,
                        lineHeight = 16.sp
                    )
                }

                // This divider lies outside the padded body and spans the full card width,
                // separating the back row from the content.
                Divider()
                // clickable is applied before padding, so the whole padded row, not just the
                // glyphs, is the tap target that calls onBack.
                Text(
                    "←  Zurück",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onBack)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    color = colors.textMuted,
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * Draws a full-width 1dp line in the palette track colour at half opacity, used both above the
 * note and above the back row.
 */
@Composable
private fun Divider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(palette.track.copy(alpha = 0.5f))
    )
}

/** Renders a paragraph, highlighting all bracketed placeholders in the given colour. */
private fun withPlaceholders(text: String, highlight: Color): AnnotatedString =
    buildAnnotatedString {
        // Marks where the not-yet-appended text starts; it only moves forward because findAll
        // returns non-overlapping matches from left to right.
        var cursor = 0
        // The pattern needs at least one character that is not "]" between the brackets, so "[]"
        // is never highlighted. An inner "[" is allowed, so "[a [b] c]" highlights only "[a [b]".
        // Worked example: for "ab[cd]e", the only match covers 2..5, so "ab" is appended plain,
        // "[cd]" styled, and cursor becomes 6.
        PLACEHOLDER.findAll(text).forEach { match ->
            append(text.substring(cursor, match.range.first))
            withStyle(SpanStyle(color = highlight, fontWeight = FontWeight.SemiBold)) {
                append(match.value)
            }
            // range.last is inclusive, so adding 1 moves past the closing bracket and that bracket
            // is not appended twice.
            cursor = match.range.last + 1
        }
        // Appends the tail after the last match. With no matches the cursor is still 0 and the
        // whole text is appended unstyled, and an empty paragraph yields an empty string.
        append(text.substring(cursor))
    }
