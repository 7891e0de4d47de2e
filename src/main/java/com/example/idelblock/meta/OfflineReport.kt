package com.example.idelblock.meta

/** Ergebnis einer Offline-Abwicklung. */
data class OfflineReport(
    val seconds: Long,
    val gained: Resources,
    val cappedByStorage: Boolean,
)
