/*
 * Exposes the view model's music volume setter as a Float callback.
 */
package com.example.idelblock.ui

import com.example.idelblock.GameViewModel

internal fun MusicVolumeSetter(receiver: GameViewModel): (Float) -> Unit = receiver::setMusicVolume
