package com.example.idelblock.meta

import java.util.Locale
import java.util.TimeZone

/** Index des Zeitzonen-lokalen Tages (Epoch-Tage). */
fun localDayOf(epochMillis: Long): Long {
    // The offset is taken at that instant, so it includes daylight saving time, and it is added
    // before dividing so that days roll over at local midnight.
    val offset = TimeZone.getDefault().getOffset(epochMillis).toLong()
    return (epochMillis + offset) / 86_400_000L
}

/**
 * Truncates to the largest unit, e.g. 90_061_000 ms gives "1 T 1 h". Negative or sub-second values
 * fall through to seconds.
 */
fun formatDuration(millis: Long): String {
    val minutes = millis / 60_000
    val hours = minutes / 60
    val days = hours / 24
    return when {
        days > 0 -> "$days T ${hours % 24} h"
        hours > 0 -> "$hours h ${minutes % 60} min"
        minutes > 0 -> "$minutes min"
        else -> "${millis / 1000} s"
    }
}

fun formatDecimal(value: Double, digits: Int = 1): String =
    String.format(Locale.US, "%.${digits}f", value)
