/*
 * Exposes the view model's sound volume setter as a Float callback.
 */
package com.example.idelblock.ui

import com.example.idelblock.GameViewModel

internal fun SoundVolumeSetter(receiver: GameViewModel): (Float) -> Unit = receiver::setSoundVolume
