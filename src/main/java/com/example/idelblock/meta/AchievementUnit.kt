package com.example.idelblock.meta

/** Formatierung des Messwerts je Erfolg. */
enum class AchievementUnit { COUNT, MILLIS, SECONDS }
