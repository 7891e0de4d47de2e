@file:JvmName("AdManagerKt")

package com.example.idelblock.ads

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Stellt den AdManager bereit; ohne Provider ist er null. */
val LocalAdManager: ProvidableCompositionLocal<AdManager?> = staticCompositionLocalOf<AdManager?> { null }
