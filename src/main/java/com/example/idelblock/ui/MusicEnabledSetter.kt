/*
 * Exposes the view model's music toggle as a plain Boolean callback.
 */
package com.example.idelblock.ui

import com.example.idelblock.GameViewModel

internal fun MusicEnabledSetter(receiver: GameViewModel): (Boolean) -> Unit = receiver::setMusicEnabled
