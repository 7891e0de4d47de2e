/*
 * GameAudio plays short effects through a SoundPool and looping background music through a
 * MediaPlayer that is created only when first needed. Effects load once at construction and play
 * only after their load succeeds; the music player is built on an IO thread and then faded in or
 * out by coroutines. The heard music volume is currentVolume times duckFactor, so fades and ducks
 * combine instead of overwriting each other. Callers drive it with onForeground and onBackground,
 * and call release last, after which no new player is kept.
 */
package com.example.idelblock.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.example.idelblock.R
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GameAudio(context: Context) {

    private val app = context.applicationContext
    /**
     * Coroutines run on the main thread; SupervisorJob keeps one failed job from cancelling the
     * others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val rnd = Random(System.nanoTime())

    private val pool = SoundPool.Builder()
        .setMaxStreams(8)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    private val soundIds = LinkedHashMap<Sfx, Int>()
    /**
     * Only sample ids whose load reported status 0 go here, so an effect requested before its load
     * finishes is silently skipped.
     */
    private val readyIds = LinkedHashSet<Int>()

    var soundEnabled: Boolean = true
    var musicEnabled: Boolean = true
        set(enabled) {
            field = enabled
            if (enabled) startMusic() else stopMusic()
        }

    init {
        pool.setOnLoadCompleteListener { _, sampleId, status -> if (status == 0) readyIds.add(sampleId) }
        for (s in Sfx.entries) soundIds[s] = pool.load(app, s.res, 1)
    }

    fun play(sfx: Sfx, rate: Float = 1f, volume: Float = 1f) {
        if (!soundEnabled) return
        val id = soundIds[sfx] ?: return
        if (id !in readyIds) return
        // For varied effects the pitch factor falls in [0.94, 1.06); for example, nextFloat 0.75
        // gives 1.03.
        val jitter = if (sfx.vary) 1f + (rnd.nextFloat() - 0.5f) * 0.12f else 1f
        val v = (sfx.gain * volume * sfxVolume).coerceIn(0f, 1f)
        pool.play(id, v, v, 1, 0, (rate * jitter).coerceIn(0.5f, 2f))
    }

    fun playClear(lines: Int, combo: Int) {
        // Combo 1 or 0 gives rate 1.0, combo 4 gives 1.18, and combo 12 would give 1.66 but is
        // capped at 1.6.
        val rate = (1f + 0.06f * (combo - 1).coerceAtLeast(0)).coerceAtMost(1.6f)
        when {
            // Three or more lines take precedence over the combo sound.
            lines >= 3 -> play(Sfx.MULTI, rate)
            combo >= 2 -> play(Sfx.COMBO, rate)
            else -> play(Sfx.CLEAR, rate)
        }
        if (lines >= 2 || combo >= 2) duckMusic()
    }

    private var currentVolume = 0f
    private var duckFactor = 1f
    private var duckJob: Job? = null
    private var player: MediaPlayer? = null
    private var fadeJob: Job? = null
    private var inForeground = false
    private var preparing = false
    private var released = false

    var musicVolumeLevel = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            // Music plays at 32% of the level, so level 0.5 targets 0.16.
            if (musicEnabled && inForeground) fadeTo(musicVolumeLevel * 0.32f)
        }

    var sfxVolume = 1f
        set(value) { field = value.coerceIn(0f, 1f) }

    private fun applyVolume() {
        val v = (currentVolume * duckFactor).coerceIn(0f, 1f)
        runCatching { player?.setVolume(v, v) }
    }

    // Drops the music to `depth`, holds it, then ramps back up to full level.
    fun duckMusic(depth: Float = 0.45f, holdMillis: Long = 260) {
        if (!musicEnabled) return
        // Cancelling the earlier duck restarts it from depth, so rapid clears keep the music low
        // instead of stacking.
        duckJob?.cancel()
        duckJob = scope.launch {
            duckFactor = depth
            applyVolume()
            delay(holdMillis)
            val steps = 10
            for (i in 1..steps) {
                val t = i / steps.toFloat()
                // With depth 0.45, step 1 gives 0.505 and step 10 gives 1.0, about 300 ms of
                // recovery after the hold.
                duckFactor = depth + (1f - depth) * t
                applyVolume()
                delay(30)
            }
            duckFactor = 1f
            applyVolume()
        }
    }

    private fun prepareAsync() {
        // Stops a second player from being created while one is already being built.
        if (preparing || released || player != null) return
        preparing = true
        scope.launch {
            val mp = withContext(Dispatchers.IO) {
                runCatching {
                    MediaPlayer.create(app, R.raw.music_calm)?.apply {
                        isLooping = true
                        setVolume(0f, 0f)
                    }
                }.getOrNull()
            }
            preparing = false
            // If release ran while the player was being built, the new player is discarded.
            if (released) {
                runCatching { mp?.release() }
                return@launch
            }
            player = mp
            // startMusic checks the enabled and foreground flags again, because they may have
            // changed during creation.
            if (mp != null) startMusic()
        }
    }

    private fun startMusic() {
        if (!musicEnabled || !inForeground) return
        // Without a player, this call only starts creation; prepareAsync calls startMusic again
        // once the player exists.
        val mp = player ?: run {
            prepareAsync()
            return
        }
        if (!mp.isPlaying) runCatching { mp.start() }
        fadeTo(musicVolumeLevel * 0.32f)
    }

    private fun stopMusic() {
        // Pausing waits until the fade reaches zero.
        fadeTo(0f) { runCatching { player?.pause() } }
    }

    // Linearly ramps the music volume to `target` in 20 steps, then calls `onDone`.
    private fun fadeTo(target: Float, onDone: () -> Unit = {}) {
        fadeJob?.cancel()
        // With no player there is nothing to fade, so the callback runs at once and currentVolume
        // is left unchanged.
        if (player == null) {
            onDone()
            return
        }
        fadeJob = scope.launch {
            // Starting from the current level lets an interrupted fade carry on smoothly: 20 steps
            // of 40 ms take about 800 ms.
            val start = currentVolume
            val steps = 20
            for (i in 1..steps) {
                val t = i / steps.toFloat()
                currentVolume = start + (target - start) * t
                applyVolume()
                delay(40)
            }
            currentVolume = target
            applyVolume()
            // If a newer fade cancels this one, this callback never runs.
            onDone()
        }
    }

    fun onForeground() {
        inForeground = true
        if (musicEnabled) startMusic()
    }

    fun onBackground() {
        inForeground = false
        fadeJob?.cancel()
        duckJob?.cancel()
        // Reset so the next onForeground fades up from silence.
        currentVolume = 0f
        duckFactor = 1f
        runCatching {
            player?.let {
                it.setVolume(0f, 0f)
                if (it.isPlaying) it.pause()
            }
        }
    }

    fun release() {
        // Set first so that a player still being built is released rather than kept.
        released = true
        fadeJob?.cancel()
        duckJob?.cancel()
        runCatching { player?.release() }
        player = null
        pool.release()
    }
}
