package com.example.idelblock.ui

/**
 * Top-level navigation target: the tabbed [Main] screen, [Settings], or a
 * [Legal] page.
 */
internal sealed interface Screen {
    /**
     * Data classes compare by value, so equal tabs give equal screens.
     */
    data class Main(val tab: Tab) : Screen

    data object Settings : Screen

    data class Legal(val page: LegalPage) : Screen
}
