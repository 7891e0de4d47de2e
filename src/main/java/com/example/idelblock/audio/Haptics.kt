/*
 * Plays vibration feedback on the device's default vibrator behind a runtime on/off switch. Public
 * methods hand either a predefined effect id or a fixed timing and amplitude pattern to two
 * private helpers, which check availability and then pick the call that suits the OS version.
 * forClear maps a clear onto three tiers.
 */
package com.example.idelblock.audio

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Vibration patterns, ordered light → heavy.
 *
 * Uses predefined tick/click/heavy-click effects where available and falls back to a
 * [VibrationEffect.createOneShot]. Respects a user on/off switch.
 */
class Haptics(context: Context) {

    /**
     * Resolved once: through VibratorManager from S on, otherwise through the vibrator service;
     * any exception leaves it null, which silences every effect.
     */
    private val vibrator: Vibrator? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }.getOrNull()

    var enabled: Boolean = true

    /**
     * Read on each call, so a change to enabled applies to the next vibration; it is false when
     * there is no vibrator or no hardware.
     */
    private val available: Boolean get() = enabled && vibrator?.hasVibrator() == true

    /** Lightest — a short tick. */
    fun tick() = predefined(VibrationEffect.EFFECT_TICK, oneShotMs = 12, amplitude = 60)

    /** Light — a single click. */
    fun light() = predefined(VibrationEffect.EFFECT_CLICK, oneShotMs = 22, amplitude = 110)

    /** Low double buzz. */
    fun reject() = waveform(
        timings = longArrayOf(0, 18, 40, 18),
        amplitudes = intArrayOf(0, 90, 0, 90)
    )

    /** Medium — two rising pulses. */
    fun medium() = waveform(
        timings = longArrayOf(0, 26, 55, 34),
        amplitudes = intArrayOf(0, 150, 0, 190)
    )

    /** Strong — three rising pulses. */
    fun strong() = waveform(
        timings = longArrayOf(0, 30, 45, 30, 45, 55),
        amplitudes = intArrayOf(0, 170, 0, 200, 0, 255)
    )

    /** Heavy-click confirm. */
    fun confirm() = predefined(VibrationEffect.EFFECT_HEAVY_CLICK, oneShotMs = 32, amplitude = 190)

    /** Descending buzz. */
    fun gameOver() = waveform(
        timings = longArrayOf(0, 70, 70, 50, 70, 34),
        amplitudes = intArrayOf(0, 220, 0, 150, 0, 90)
    )

    /** Feedback for a line clear, scaled by how many lines and the combo. */
    fun forClear(lines: Int, combo: Int) = when {
        lines >= 3 || combo >= 4 -> strong()
        lines >= 2 || combo >= 2 -> medium()
        else -> light()
    }

    /**
     * From Q the duration and amplitude go unused; O to P plays them as a one-shot; earlier
     * versions use only the duration.
     */
    private fun predefined(effectId: Int, oneShotMs: Long, amplitude: Int) {
        if (!available) return
        val v = vibrator ?: return
        runCatching {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                    v.vibrate(VibrationEffect.createPredefined(effectId))
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    v.vibrate(VibrationEffect.createOneShot(oneShotMs, amplitude))
                else -> @Suppress("DEPRECATION") v.vibrate(oneShotMs)
            }
        }
    }

    /**
     * Timings alternate off and on, start with a zero delay, and pair index by index with
     * amplitudes; -1 plays the pattern once, and before O the amplitudes are dropped.
     */
    private fun waveform(timings: LongArray, amplitudes: IntArray) {
        if (!available) return
        val v = vibrator ?: return
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
            } else {
                @Suppress("DEPRECATION")
                v.vibrate(timings, -1)
            }
        }
    }
}
