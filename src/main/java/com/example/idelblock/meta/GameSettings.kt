/*
 * Holds the player's audio, vibration, theme, notification and hint preferences as an immutable
 * value with defaults.
 */
package com.example.idelblock.meta

data class GameSettings(
    val soundEnabled: Boolean = true,
    val musicEnabled: Boolean = true,
    val soundVolume: Float = 1f,
    val musicVolume: Float = 1f,
    val vibrationEnabled: Boolean = true,
    val darkMode: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val hintsEnabled: Boolean = true
)
