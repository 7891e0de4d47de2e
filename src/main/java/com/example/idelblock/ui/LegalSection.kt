package com.example.idelblock.ui

/** Ein Abschnitt einer rechtlichen Seite: Überschrift und Absätze. */
internal class LegalSection(
    val heading: String,
    val paragraphs: List<String>
)
