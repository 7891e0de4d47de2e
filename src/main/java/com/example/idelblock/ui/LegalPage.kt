package com.example.idelblock.ui

/** Welche rechtliche Seite gerade angezeigt wird. */
enum class LegalPage { IMPRESSUM, PRIVACY }
