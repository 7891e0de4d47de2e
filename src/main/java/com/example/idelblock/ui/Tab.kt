/*
 * Defines the main screen's tabs, each with a display label and an icon string.
 */
package com.example.idelblock.ui

internal enum class Tab(val label: String, val icon: String) {
    SHOP("Shop", "\uD83D\uDED2"),
    PUZZLE("Puzzle", "\uD83E\uDDE9"),
    CITY("Stadt", "\uD83C\uDFF0"),
    QUESTS("Aufgaben", "\uD83D\uDCDC"),
    STATS("Statistik", "\uD83D\uDCCA")
}
