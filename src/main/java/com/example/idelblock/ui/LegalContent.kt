package com.example.idelblock.ui

/** Vollständiger Inhalt einer rechtlichen Seite. */
internal class LegalContent(
    val icon: String,
    val title: String,
    val sections: List<LegalSection>,
    /** Kurzer Hinweistext zur Seite. */
    val note: String
)
