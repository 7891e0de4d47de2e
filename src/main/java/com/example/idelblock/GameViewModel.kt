/*
 * Holds the whole game as Compose-observable state: resources, city, stats, settings, cosmetics,
 * boosters, progression, daily login, quests and the current run (board, tray, look-ahead, score,
 * combo). The init block restores everything from SaveRepository. After that, each player action
 * replaces the immutable state objects with updated copies, then plays sound and haptics, advances
 * quests and achievements, and persists through the debounced save() or the immediate saveNow().
 * While the app is in the foreground, a coroutine loop produces resources each second, watches for
 * day changes and autosaves. Leaving the foreground stops that loop and records the time, so the
 * gap can be paid out later as capped offline production. Flashes, toasts and banners each take a
 * fresh id from eventCounter, and banners queue behind one another.
 */
package com.example.idelblock

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.example.idelblock.audio.GameAudio
import com.example.idelblock.audio.Haptics
import com.example.idelblock.audio.Sfx
import com.example.idelblock.data.PieceRef
import com.example.idelblock.data.RunSnapshot
import com.example.idelblock.data.SaveData
import com.example.idelblock.data.SaveRepository
import com.example.idelblock.game.BOARD_SIZE
import com.example.idelblock.game.BoardState
import com.example.idelblock.game.Piece
import com.example.idelblock.game.PieceBonus
import com.example.idelblock.game.TrayGenerator
import com.example.idelblock.game.canPlace
import com.example.idelblock.game.clearArea
import com.example.idelblock.game.clearFullLines
import com.example.idelblock.game.clearFullestRows
import com.example.idelblock.game.hasAnyPlacement
import com.example.idelblock.game.withPiece
import com.example.idelblock.game.withoutCell
import com.example.idelblock.meta.AchievementContext
import com.example.idelblock.meta.Achievements
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BoardTheme
import com.example.idelblock.meta.Boosters
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.BuildingSkin
import com.example.idelblock.meta.Buildings
import com.example.idelblock.meta.CRYSTALS_PER_RECORD
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.Cost
import com.example.idelblock.meta.CrystalPack
import com.example.idelblock.meta.DailyDeal
import com.example.idelblock.meta.DailyState
import com.example.idelblock.meta.Exchange
import com.example.idelblock.meta.GameSettings
import com.example.idelblock.meta.GameStats
import com.example.idelblock.meta.ISLAND_PASS_CRYSTALS
import com.example.idelblock.meta.LINES_PER_CRYSTAL
import com.example.idelblock.meta.LevelReward
import com.example.idelblock.meta.LevelTrack
import com.example.idelblock.meta.OfflineReport
import com.example.idelblock.meta.Price
import com.example.idelblock.meta.Progression
import com.example.idelblock.meta.QuestKind
import com.example.idelblock.meta.QuestState
import com.example.idelblock.meta.ResourceType
import com.example.idelblock.meta.Resources
import com.example.idelblock.meta.Supply
import com.example.idelblock.meta.XP_PER_LINE
import com.example.idelblock.meta.XP_PER_PIECE
import com.example.idelblock.meta.XP_PER_QUEST
import com.example.idelblock.meta.XP_PER_UPGRADE
import com.example.idelblock.meta.addCapped
import com.example.idelblock.meta.dailyRewardFor
import com.example.idelblock.meta.dealOfDay
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.meta.localDayOf
import com.example.idelblock.meta.maxTimes
import com.example.idelblock.meta.restockCost
import com.example.idelblock.notify.Reminders
import com.example.idelblock.shop.BillingGateway
import com.example.idelblock.shop.BillingResult
import com.example.idelblock.shop.BillingStatus
import com.example.idelblock.shop.NotConfiguredBilling

import kotlin.math.roundToLong
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every dependency arrives through the constructor, and Factory supplies the real ones. Because
 * reminders may be null, each use of it goes through a safe call and does nothing without it.
 */
class GameViewModel(
    internal val repo: SaveRepository,
    private val audio: GameAudio,
    private val haptics: Haptics,
    private val billing: BillingGateway,
    private val reminders: Reminders? = null,
) : ViewModel() {

    // --- Observable state -------------------------------------------------
    var resources by mutableStateOf(Resources())
        private set
    var city by mutableStateOf(CityState())
        private set
    var stats by mutableStateOf(GameStats())
        private set
    var settings by mutableStateOf(GameSettings())
        private set
    var cosmetics by mutableStateOf(CosmeticsState())
        private set
    var boosters by mutableStateOf(Boosters())
        private set
    var progression by mutableStateOf(Progression())
        private set
    var daily by mutableStateOf(DailyState())
        private set
    var quests by mutableStateOf(QuestState())
        private set
    var awardedAchievements by mutableStateOf<Set<String>>(emptySet())
        private set
    var tutorialSeen by mutableStateOf(false)
        private set
    /**
     * Replaced as a whole on every change, so a placement, hammer, bomb or rescue always produces
     * a new BoardState.
     */
    var board by mutableStateOf(BoardState())
        private set
    /**
     * A slot turns null once its piece is placed; placePiece refills the tray only when every slot
     * is null.
     */
    var tray by mutableStateOf<List<Piece?>>(emptyList())
        private set
    /**
     * Reads only the stored best. placePiece, refreshStuck and startNewRun raise stats.bestScore,
     * and snapshot also saves the larger of bestScore and score.
     */
    val highScore: Long get() = stats.bestScore

    /**
     * The look-ahead row: refillTray promotes it into the tray and then generates a new one.
     */
    var nextTray by mutableStateOf<List<Piece>>(emptyList())
        private set
    var score by mutableStateOf(0L)
        private set
    /**
     * Rises by one on each clearing placement and drops to 0 only after two clearing-free
     * placements in a row (see comboMissPending).
     */
    var combo by mutableStateOf(0)
        private set
    var gameOver by mutableStateOf(false)
        private set
    /**
     * Per-run charges taken from city.hammerCharges in startNewRun; spendHammer uses these before
     * any booster stock.
     */
    var hammersLeft by mutableStateOf(0)
        private set
    var rerollsLeft by mutableStateOf(0)
        private set
    /**
     * Limits the ad rescue to one per run; startNewRun resets it.
     */
    var adRescueUsed by mutableStateOf(false)
        private set
    /**
     * Passed to city.rescueCost, so the paid rescue price is looked up anew for each rescue within
     * a run.
     */
    var rescuesUsed by mutableStateOf(0)
        private set
    /**
     * Hammer and bomb mode exclude each other through the toggles, and refreshStuck turns either
     * one off once its stock is empty.
     */
    var hammerMode by mutableStateOf(false)
        private set
    var bombMode by mutableStateOf(false)
        private set
    /**
     * Mirrors whether lastMove is set: placePiece sets it to true and clearUndo sets it to false.
     */
    var canUndoMove by mutableStateOf(false)
        private set

    /** The most recent events, only for the board to animate. */
    var clearFlash by mutableStateOf<ClearFlash?>(null)
        private set
    var gainToast by mutableStateOf<GainToast?>(null)
        private set
    /**
     * While this is non-null, onEnterForeground holds back the daily prompt; dismissOfflineReport
     * then shows the prompt.
     */
    var offlineReport by mutableStateOf<OfflineReport?>(null)
        private set
    /**
     * The banner currently shown. Any banner pushed while one is visible waits in bannerQueue.
     */
    var banner by mutableStateOf<Banner?>(null)
        private set
    var showDailyDialog by mutableStateOf(false)
        private set
    /**
     * Bounded at MAX_QUEUED_BANNERS; when it is full, pushBanner drops the oldest entry first.
     */
    private val bannerQueue = ArrayDeque<Banner>()
    /**
     * Grows by each tick's dt. It resets only when onEnterForeground starts a new session, and
     * onLeaveForeground folds it into longestSessionMillis.
     */
    var currentSessionMillis by mutableStateOf(0L)
        private set

    /**
     * Counts the run charges and the persistent booster stock together, e.g. 1 forge charge plus 2
     * bought hammers gives 3.
     */
    val hammersAvailable get() = hammersLeft + boosters.hammer
    val rerollsAvailable get() = rerollsLeft + boosters.reroll
    val bombsAvailable get() = boosters.bomb
    val undosAvailable get() = boosters.undo
    /**
     * Keeps the record bounty at once per run; placePiece sets it, startNewRun clears it and undo
     * restores it.
     */
    private var recordRewardedThisRun = false

    /**
     * Guards the lifecycle calls so a repeated enter or leave does nothing.
     */
    private var foreground = false
    /**
     * Zero means no background time is known in this process, so onEnterForeground skips its
     * offline payout and its session-resume check.
     */
    private var backgroundedAt = 0L
    private var tickJob: Job? = null
    private var saveJob: Job? = null
    /**
     * Shared id source for ClearFlash, GainToast and Banner, so every event gets a distinct id.
     */
    private var eventCounter = 0L
    /**
     * Holds a single level of undo; any hammer, bomb, reroll, rescue or new run wipes it through
     * clearUndo.
     */
    private var lastMove: MoveSnapshot? = null
    /**
     * Seeded from the clock, so piece sequences differ between launches.
     */
    private val rnd: Random = Random(System.currentTimeMillis())

    // Combo miss buffer: one failed turn is tolerated, two reset the combo.
    private var comboMissPending = false

    init {
        // Runs during construction, so repo.load() and the save at the end of restore execute
        // synchronously on the thread creating the ViewModel.
        restore(repo.load())
    }

    // --- Persistence ------------------------------------------------------
    private fun restore(data: SaveData) {
        resources = data.resources
        city = data.city
        stats = data.stats
        settings = data.settings
        cosmetics = data.cosmetics
        boosters = data.boosters
        progression = data.progression
        daily = data.daily
        awardedAchievements = data.achievements
        tutorialSeen = data.tutorialSeen
        // Quests are refreshed for the current local day as they are loaded, so a save from an
        // earlier day starts with that day's set.
        quests = data.quests.refreshedFor(today())

        // Pushes the saved audio and vibration settings to the devices before any sound can play.
        applySettingsToDevices()

        val run = data.run
        if (run != null) {
            board = BoardState(run.boardCells, run.bonusCells)
            // Saved pieces hold only shape id, colour index and bonus; TrayGenerator.makePiece
            // rebuilds the full Piece from them.
            tray = run.tray.map { it?.let { ref -> TrayGenerator.makePiece(ref.shapeId, ref.colorIndex, ref.bonus) } }
            nextTray = run.nextTray.map { TrayGenerator.makePiece(it.shapeId, it.colorIndex, it.bonus) }
            score = run.score
            combo = run.combo
            hammersLeft = run.hammers
            rerollsLeft = run.rerolls
            rescuesUsed = run.rescuesUsed
            recordRewardedThisRun = run.recordRewarded
            // Order matters here: the look-ahead must exist before refillTray, because refillTray
            // takes its pieces from nextTray.
            if (nextTray.isEmpty()) nextTray = TrayGenerator.generateTray(board, city.traySlots, rnd, city = city)
            if (tray.filterNotNull().isEmpty()) refillTray()
            // Recomputes gameOver for the restored board without the game-over sound, since no
            // move just happened.
            refreshStuck(notify = false)
        } else {
            // No saved run: a fresh one starts without counting a played round or advancing the
            // ROUNDS quest.
            startNewRun(countPrevious = false)
        }
        // Set only once, on the first launch that finds it still 0.
        if (stats.firstPlayedAt == 0L) stats = stats.copy(firstPlayedAt = System.currentTimeMillis())

        // A first start has no meaningful lastSeen, so offline production is computed only for
        // returning saves.
        if (!data.isFirstStart) applyOfflineProgress(data.lastSeen)
        // Saves with progress but no recorded achievements get them silently.
        checkAchievements(silent = awardedAchievements.isEmpty() && stats.piecesPlaced > 0)
        // Written at once, so the refreshed quests, any new run and the offline gain are on disk
        // before play begins.
        saveNow()
    }

    /**
     * Converts the time away into production at city.offlineEfficiency. Example: away 7200 s with
     * a cap of 3600 s gives effective 3600 and cappedByStorage true; away 20 s gives nothing,
     * since that is below MIN_OFFLINE_SECONDS. A clock set backwards yields 0 seconds.
     */
    private fun applyOfflineProgress(since: Long) {
        val elapsed = ((System.currentTimeMillis() - since) / 1000).coerceAtLeast(0)
        if (elapsed < MIN_OFFLINE_SECONDS) return
        val effective = elapsed.coerceAtMost(city.offlineCapSeconds.toLong())
        val gained = produce(effective.toDouble(), city.offlineEfficiency)
        // The offline seconds are counted even when production yields nothing; only the report
        // depends on a non-empty gain.
        stats = stats.copy(offlineSeconds = stats.offlineSeconds + effective)
        trackEarned(gained)
        if (!gained.isEmpty) {
            offlineReport = OfflineReport(seconds = effective, gained = gained, cappedByStorage = elapsed > city.offlineCapSeconds)
        }
    }

    /**
     * The daily prompt waits behind the offline report, so it is offered here once the report
     * closes.
     */
    fun dismissOfflineReport() {
        offlineReport = null
        audio.play(Sfx.TAP)
        maybePromptDaily()
    }

    /**
     * Builds the complete persisted state. bestScore is maxed with the live score so a record set
     * mid-run survives a save, and lastSeen is stamped now so the next restore can measure offline
     * time from it.
     */
    private fun snapshot(): SaveData {
        val statsToSave = stats.copy(bestScore = maxOf(stats.bestScore, score))
        val runSnapshot = RunSnapshot(
            boardCells = board.cells,
            bonusCells = board.bonusCells,
            tray = tray.map { it?.let { p -> PieceRef(p.shape.id, p.colorIndex, p.bonus) } },
            nextTray = nextTray.map { PieceRef(it.shape.id, it.colorIndex, it.bonus) },
            score = score,
            combo = combo,
            hammers = hammersLeft,
            rerolls = rerollsLeft,
            rescuesUsed = rescuesUsed,
            recordRewarded = recordRewardedThisRun,
        )
        return SaveData(
            resources = resources, city = city, settings = settings, stats = statsToSave,
            cosmetics = cosmetics, boosters = boosters,
            progression = progression, daily = daily, quests = quests,
            achievements = awardedAchievements, tutorialSeen = tutorialSeen,
            lastSeen = System.currentTimeMillis(),
            run = runSnapshot,
        )
    }

    /**
     * Takes the snapshot immediately but writes it only after SAVE_DEBOUNCE_MS on
     * Dispatchers.Default. Each call cancels the pending write, so a burst of calls (e.g. dragging
     * a volume slider) ends in one write of the latest state.
     */
    fun save() {
        val data = snapshot()
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            delay(SAVE_DEBOUNCE_MS)
            withContext(Dispatchers.Default) { repo.save(data) }
        }
    }

    /**
     * Cancels the pending debounced write first, otherwise that older snapshot could land after
     * this one and overwrite it. Writes synchronously on the calling thread.
     */
    fun saveNow() {
        saveJob?.cancel()
        repo.save(snapshot())
    }

    // --- Lifecycle ----------------------------------------------------------
    fun onEnterForeground() {
        if (foreground) return
        foreground = true
        reminders?.cancel()
        val resumed = backgroundedAt > 0 && System.currentTimeMillis() - backgroundedAt < SESSION_GAP_MILLIS
        if (!resumed) {
            currentSessionMillis = 0L
            stats = stats.copy(sessions = stats.sessions + 1)
        }
        registerPlayDay()
        val todayNow = today()
        quests = quests.refreshedFor(todayNow)
        if (backgroundedAt > 0L) applyOfflineProgress(backgroundedAt)
        audio.onForeground()
        // While an offline report is showing, the daily card waits for dismissOfflineReport.
        if (offlineReport == null) maybePromptDaily()
        startTicking()
    }

    /**
     * Stops the tick loop first so no production happens after backgroundedAt is stamped, then
     * saves at once and lets the reminders plan from the current city and resources.
     */
    fun onLeaveForeground() {
        if (!foreground) return
        foreground = false
        tickJob?.cancel()
        tickJob = null
        stats = stats.copy(longestSessionMillis = maxOf(stats.longestSessionMillis, currentSessionMillis))
        backgroundedAt = System.currentTimeMillis()
        audio.onBackground()
        saveNow()
        reminders?.schedule(city, resources, settings.notificationsEnabled)
    }

    /**
     * Only one loop may run; a still-active job makes this a no-op. Each iteration produces for
     * the measured dt at full efficiency and adds dt to session and play time.
     */
    private fun startTicking() {
        if (tickJob?.isActive == true) return
        tickJob = viewModelScope.launch {
            var lastTick = System.currentTimeMillis()
            var ticks = 0
            while (isActive) {
                delay(TICK_MS)
                val now = System.currentTimeMillis()
                // Example: a loop delayed by 12 s counts only 5000 ms, so one late tick can never
                // produce a large burst.
                val dt = (now - lastTick).coerceIn(0L, TICK_MS * 5) // never trust huge gaps in a tick
                lastTick = now
                val gained = produce(dt / 1000.0, efficiency = 1.0)
                trackEarned(gained)
                currentSessionMillis += dt
                stats = stats.copy(playTimeMillis = stats.playTimeMillis + dt)
                ticks += 1
                // Every DAY_CHECK_EVERY_TICKS ticks, about once a minute, the play day and quest
                // day are rechecked.
                if (ticks % DAY_CHECK_EVERY_TICKS == 0) {
                    registerPlayDay()
                    // Catch the midnight rollover of a session left open overnight.
                    val today = today()
                    if (quests.day != today) {
                        quests = quests.refreshedFor(today)
                        maybePromptDaily()
                    }
                }
                // Every AUTOSAVE_EVERY_TICKS ticks, about every 20 s, the tick's production is
                // persisted through the debounced save.
                if (ticks % AUTOSAVE_EVERY_TICKS == 0) {
                    save()
                }
            }
        }
    }

    private fun today() = localDayOf(System.currentTimeMillis())

    /**
     * Counts a day only when the local day differs from lastPlayedDay, so repeated calls on one
     * day add nothing.
     */
    private fun registerPlayDay() {
        val today = today()
        if (stats.lastPlayedDay != today) {
            stats = stats.copy(daysPlayed = stats.daysPlayed + 1, lastPlayedDay = today)
            checkAchievements()
        }
    }

    // --- Settings -----------------------------------------------------------
    private fun applySettingsToDevices() {
        audio.soundEnabled = settings.soundEnabled
        haptics.enabled = settings.vibrationEnabled
        audio.sfxVolume = settings.soundVolume
        audio.musicVolumeLevel = settings.musicVolume
        audio.musicEnabled = settings.musicEnabled
    }

    /** Toggle feedback: an on/off sound plus a haptic tick. */
    private fun feedbackForToggle(on: Boolean) {
        audio.play(if (on) Sfx.TOGGLE_ON else Sfx.TOGGLE_OFF)
        haptics.tick()
    }

    fun setSoundEnabled(enabled: Boolean) {
        settings = settings.copy(soundEnabled = enabled)
        audio.soundEnabled = enabled
        feedbackForToggle(enabled)
        save()
    }

    fun setMusicEnabled(enabled: Boolean) {
        settings = settings.copy(musicEnabled = enabled)
        audio.musicEnabled = enabled
        feedbackForToggle(enabled)
        save()
    }

    /**
     * Clamped into 0..1, e.g. 1.3 is stored as 1.0. There is no toggle feedback here, and the
     * debounced save means a slider drag writes only after it stops.
     */
    fun setSoundVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        settings = settings.copy(soundVolume = clamped)
        audio.sfxVolume = clamped
        save()
    }

    fun setMusicVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        settings = settings.copy(musicVolume = clamped)
        audio.musicVolumeLevel = clamped
        save()
    }

    fun setVibrationEnabled(enabled: Boolean) {
        settings = settings.copy(vibrationEnabled = enabled)
        haptics.enabled = enabled
        feedbackForToggle(enabled)
        save()
    }

    /**
     * Only stored; unlike the sound and vibration setters, nothing is pushed to a device here.
     */
    fun setDarkMode(dark: Boolean) {
        settings = settings.copy(darkMode = dark)
        feedbackForToggle(dark)
        save()
    }

    /**
     * Turning notifications off cancels pending reminders at once. Turning them on schedules
     * nothing here; onLeaveForeground passes the flag to reminders.schedule.
     */
    fun setNotificationsEnabled(enabled: Boolean) {
        settings = settings.copy(notificationsEnabled = enabled)
        feedbackForToggle(enabled)
        if (!enabled) reminders?.cancel()
        save()
    }

    /**
     * Also decides whether maybePromptDaily waits for the tutorial.
     */
    fun setHintsEnabled(enabled: Boolean) {
        settings = settings.copy(hintsEnabled = enabled)
        feedbackForToggle(enabled)
        save()
    }

    /**
     * Runs only once; later calls return before any sound or save.
     */
    fun completeTutorial() {
        if (tutorialSeen) return
        tutorialSeen = true
        audio.play(Sfx.TAP)
        // The daily prompt waits until the tutorial is done.
        maybePromptDaily()
        saveNow()
    }

    fun replayTutorial() {
        tutorialSeen = false
        audio.play(Sfx.TAP)
        saveNow()
    }

    /**
     * Wipes all progress back to a fresh start while keeping the player's
     * settings, cosmetics (crystals and skins) and the Insel-Pass.
     * Unlike [startNewRun], this is a genuine reset of the city/resources/stats/run-progression.
     */
    fun resetProgress() {
        val keptSettings = settings
        val keptCosmetics = cosmetics
        // Captured before repo.wipe() because the state objects are reassigned just below.
        val keptPass = progression.passOwned

        repo.wipe()

        resources = Resources()
        city = CityState()
        stats = GameStats(firstPlayedAt = System.currentTimeMillis())
        settings = keptSettings
        // The line-crystal counter restarts with the reset stats. Otherwise awardCrystalsForLines
        // would pay nothing until linesCleared caught up with the old count times
        // LINES_PER_CRYSTAL.
        cosmetics = keptCosmetics.copy(crystalsFromLines = 0)
        boosters = Boosters()
        progression = Progression(passOwned = keptPass)
        currentSessionMillis = 0L
        // Cleared so the next onEnterForeground applies no offline production for the time before
        // the reset.
        backgroundedAt = 0L
        clearUndo()
        startNewRun(countPrevious = false)

        audio.play(Sfx.DENIED)
        haptics.medium()
        saveNow()
    }

    /**
     * Adds rate × seconds × efficiency per resource through addCapped with the city caps, and
     * returns the change as current minus before, so callers see what was actually added. A
     * non-positive duration returns an empty Resources and leaves state untouched.
     */
    private fun produce(seconds: Double, efficiency: Double): Resources {
        if (seconds <= 0.0) return Resources()
        val before = resources
        resources = Resources(
            addCapped(resources.wood, city.woodPerSec * seconds * efficiency, city.capWood),
            addCapped(resources.stone, city.stonePerSec * seconds * efficiency, city.capStone),
            addCapped(resources.gold, city.goldPerSec * seconds * efficiency, city.capGold),
        )
        return resources.minus(before)
    }

    /**
     * Negative components are ignored, so a delta can never lower the lifetime totals.
     */
    private fun trackEarned(gain: Resources) {
        stats = stats.copy(
            woodEarned = stats.woodEarned + gain.wood.coerceAtLeast(0.0),
            stoneEarned = stats.stoneEarned + gain.stone.coerceAtLeast(0.0),
            goldEarned = stats.goldEarned + gain.gold.coerceAtLeast(0.0),
        )
    }

    // --- Game logic ---------------------------------------------------------
    /** Tries to place tray[index] at (row, col). */
    fun placePiece(index: Int, row: Int, col: Int): Boolean {
        if (gameOver) return false
        val piece = tray.getOrNull(index) ?: return false
        if (!board.canPlace(piece, row, col)) return false

        // Undo bookkeeping: remember the world as it was.
        val undoBoard = board
        val undoTray = tray
        val undoNext = nextTray
        val undoScore = score
        val undoCombo = combo
        // Crystals can arrive from several places in this move (bonus cells, line crystals, record
        // bounty, achievements); the total is measured against this value at the end.
        val crystalsBefore = cosmetics.crystals
        val crystalsFromLinesBefore = cosmetics.crystalsFromLines
        val achievementsBefore = awardedAchievements

        var gain = Resources()
        // Keeps the move's total XP for undo; addXp is applied separately for the piece and for
        // the lines.
        var xp = XP_PER_PIECE
        var lines = 0
        var blocks = 0
        var perfects = 0

        var next = board.withPiece(piece, row, col)
        // Placement score is cells × scoreMultiplier, e.g. a 4-cell piece at multiplier 1.5 gives
        // 6.
        score += (piece.size * city.scoreMultiplier).roundToLong()
        stats = stats.copy(piecesPlaced = stats.piecesPlaced + 1)
        addXp(XP_PER_PIECE)
        advanceQuest(QuestKind.PIECES, 1)

        val result = next.clearFullLines()
        next = result.board
        if (result.clearedCells.isNotEmpty()) {
            combo += 1
            comboMissPending = false
            lines = result.lineCount
            blocks = result.clearedCells.size

            // Example: combo 3 gives 1 + 0.35 × 2 = 1.7, and the first clear of a combo gives 1.0.
            val comboMultiplier = 1.0 + COMBO_STEP * (combo - 1)
            val perfect = next.isClear
            // Example: 2 lines, 16 cleared cells, combo 1, multiplier 1 gives 2 × 160 × 1 × 1 =
            // 320 points.
            val gainedScore = (lines * (blocks * 10.0) * comboMultiplier * city.scoreMultiplier)
            score += gainedScore.roundToLong()

            // Example: 2 lines, 16 cells, combo 1, yield 1 gives factor 2 and then wood 41.6,
            // stone 14.08 and gold 2.08. With 3 or more lines the gold also gets 4.3 × factor.
            val yieldFactor = lines * comboMultiplier * city.yieldMultiplier
            gain = Resources(
                blocks * 1.3 * yieldFactor,
                blocks * 0.44 * yieldFactor,
                lines * 0.52 * yieldFactor + (if (lines >= 3) 4.3 * yieldFactor else 0.0),
            )
            // A perfect clear is judged on the board after the lines are removed.
            if (perfect) {
                score += (PERFECT_CLEAR_SCORE * city.scoreMultiplier).roundToLong()
                gain = gain.plus(Resources(250.0 * city.yieldMultiplier, 0.0, 25.0 * city.yieldMultiplier))
                stats = stats.copy(perfectClears = stats.perfectClears + 1)
                perfects = 1
            }
            var gainedCrystals = 0
            result.clearedBonuses.forEach { kind ->
                when (kind) {
                    // These are the same amounts as payoutBonus, but collected into gain so they
                    // show in the toast, count as earned and are reversed by undo.
                    PieceBonus.WOOD -> gain = gain.plus(Resources(wood = 12.0 * city.yieldMultiplier))
                    PieceBonus.STONE -> gain = gain.plus(Resources(stone = 8.0 * city.yieldMultiplier))
                    PieceBonus.GOLD -> gain = gain.plus(Resources(gold = 3.0 * city.yieldMultiplier))
                    PieceBonus.CRYSTAL -> gainedCrystals++
                }
            }
            if (gainedCrystals > 0) grantCrystals(gainedCrystals)
            resources = resources.plus(gain)
            trackEarned(gain)

            stats = stats.copy(
                linesCleared = stats.linesCleared + lines,
                blocksCleared = stats.blocksCleared + blocks,
                bestCombo = maxOf(stats.bestCombo, combo),
                bestLinesAtOnce = maxOf(stats.bestLinesAtOnce, lines),
            )
            xp += XP_PER_LINE * lines
            addXp(XP_PER_LINE * lines)
            advanceQuest(QuestKind.LINES, lines)
            advanceQuest(QuestKind.BLOCKS, blocks)
            // Gets the current combo value, not an increment.
            advanceQuest(QuestKind.COMBO, combo)
            if (lines >= 2) advanceQuest(QuestKind.MULTI, 1)

            audio.playClear(lines, combo)
            haptics.forClear(lines, combo)
            awardCrystalsForLines()
            eventCounter++
            clearFlash = ClearFlash(eventCounter, result.clearedCells)
            val headline = buildString {
                if (perfect) append("Feld komplett leer!")
                else if (lines == 1) append("Reihe aufgelöst!")
                else append("$lines Reihen gleichzeitig!")
                if (combo > 1) append("   Combo x$combo")
            }
            val detail = buildString {
                append("+${formatAmount(gain.wood)} 🪵   +${formatAmount(gain.stone)} 🪨")
                if (gain.gold >= 1) append("   +${formatAmount(gain.gold)} 🪙")
                if (gainedCrystals > 0) append("   +$gainedCrystals 💎")
            }
            gainToast = GainToast(eventCounter, headline, detail)
        } else {
            // The combo survives one miss; the second one resets it.
            if (combo > 0) {
                if (comboMissPending) {
                    combo = 0
                    comboMissPending = false
                } else {
                    comboMissPending = true
                }
            }
            audio.play(Sfx.PLACE)
        }

        board = next
        // Frees the used slot; refillTray runs only after the last piece of the tray has been
        // placed.
        tray = tray.toMutableList().apply { this[index] = null }
        if (tray.all { it == null }) refillTray()

        // The run score is clamped to Int range before it goes to the quest.
        advanceQuest(QuestKind.SCORE_RUN, score.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())

        lastMove = MoveSnapshot(
            board = undoBoard, tray = undoTray, nextTray = undoNext,
            score = undoScore, combo = undoCombo, gain = gain, xp = xp,
            lines = lines, blocks = blocks, perfectClears = perfects,
            crystalsFromLines = crystalsFromLinesBefore, achievements = achievementsBefore,
            bestScore = stats.bestScore, recordRewarded = recordRewardedThisRun,
        )
        canUndoMove = true
        if (score > stats.bestScore) {
            // A first-ever best (previous best 0) is stored but earns no bounty.
            val hadRecord = stats.bestScore > 0
            stats = stats.copy(bestScore = score)
            // Only the moment of beating the old best earns the bounty, once per run.
            if (hadRecord && !recordRewardedThisRun) {
                recordRewardedThisRun = true
                grantCrystals(CRYSTALS_PER_RECORD)
                pushBanner("🏆", "Neuer Rekord!", "+$CRYSTALS_PER_RECORD 💎")
            }
        }

        refreshStuck()
        checkAchievements()
        // Measured after checkAchievements, so crystals from achievements unlocked by this move
        // are included as well.
        lastMove = lastMove?.copy(crystalsGained = cosmetics.crystals - crystalsBefore)
        // Debounced, since placements come in quick succession.
        save()
        return true
    }

    /** Called the instant a block is grabbed, before any placement happens. */
    fun onPieceLifted() {
        audio.play(Sfx.PICKUP)
        haptics.tick()
    }

    /** A drop that didn't snap anywhere. */
    fun rejectPlacement() {
        audio.play(Sfx.DENIED, rate = 0.6f)
        haptics.reject()
    }

    /**
     * Example: with 4 tray slots and a look-ahead of 3, one random piece is appended; a longer
     * look-ahead is cut to the slot count. The fresh tray then goes through ensurePlayable against
     * the current board before a new look-ahead is generated.
     */
    private fun refillTray() {
        val count = city.traySlots.coerceAtLeast(1)
        // The look-ahead becomes the new tray, padded or trimmed to the slot count.
        val queued = nextTray.toMutableList()
        while (queued.size < count) queued += TrayGenerator.randomPiece(rnd, city)
        val fresh = queued.take(count)
        tray = TrayGenerator.ensurePlayable(board, fresh, rnd)
        nextTray = TrayGenerator.generateTray(board, count, rnd, city)
    }

    /**
     * The board counts as stuck only if pieces remain and none of them fits anywhere; an empty
     * tray is never stuck. The sound plays only when the state flips to game over and notify is
     * true. The best score is secured as soon as the run is stuck.
     */
    private fun refreshStuck(notify: Boolean = true) {
        val pieces = tray.filterNotNull()
        val stuck = pieces.isNotEmpty() && pieces.none { board.hasAnyPlacement(it) }
        if (stuck) {
            stats = stats.copy(bestScore = maxOf(stats.bestScore, score))
            if (!gameOver && notify) {
                audio.play(Sfx.GAMEOVER, volume = 0.85f)
                haptics.gameOver()
            }
        }
        gameOver = stuck
        if (hammersAvailable <= 0) hammerMode = false
        if (bombsAvailable <= 0) bombMode = false
    }

    /**
     * With no stock the mode is forced off silently; otherwise it flips, and switching it on turns
     * bomb mode off.
     */
    fun toggleHammerMode() {
        if (hammersAvailable <= 0) {
            hammerMode = false
            return
        }
        hammerMode = !hammerMode
        if (hammerMode) bombMode = false
        audio.play(Sfx.TAP)
        haptics.tick()
    }

    /**
     * Mirror of toggleHammerMode, with the roles of bomb and hammer swapped.
     */
    fun toggleBombMode() {
        if (bombsAvailable <= 0) {
            bombMode = false
            return
        }
        bombMode = !bombMode
        if (bombMode) hammerMode = false
        audio.play(Sfx.TAP)
        haptics.tick()
    }

    private fun spendHammer() {
        // Per-run charges are spent first, so persistent booster hammers are only used once the
        // run's own charges are gone.
        if (hammersLeft > 0) hammersLeft -= 1 else boosters = boosters.plus(Supply.HAMMER, -1)
    }

    private fun spendReroll() {
        if (rerollsLeft > 0) rerollsLeft -= 1 else boosters = boosters.plus(Supply.REROLL, -1)
    }

    /**
     * Pays a single bonus cell directly into resources or crystals; unlike the bonuses in
     * placePiece, these are not added to the earned stats.
     */
    private fun payoutBonus(kind: PieceBonus) {
        when (kind) {
            PieceBonus.WOOD -> resources = resources.plus(Resources(wood = 12.0 * city.yieldMultiplier))
            PieceBonus.STONE -> resources = resources.plus(Resources(stone = 8.0 * city.yieldMultiplier))
            PieceBonus.GOLD -> resources = resources.plus(Resources(gold = 3.0 * city.yieldMultiplier))
            PieceBonus.CRYSTAL -> grantCrystals(1)
        }
    }

    /** Removes a single block from the board. Returns false if the cell was empty. */
    fun useHammer(row: Int, col: Int): Boolean {
        if (hammersAvailable <= 0 || row !in 0 until BOARD_SIZE || col !in 0 until BOARD_SIZE) return false
        if (!board.isFilled(row, col)) return false
        val bonus = board.bonusAt(row, col)
        board = board.withoutCell(row, col)
        bonus?.let { payoutBonus(it) }
        spendHammer()
        hammerMode = false
        clearUndo()
        stats = stats.copy(hammersUsed = stats.hammersUsed + 1)
        advanceQuest(QuestKind.HAMMERS, 1)
        audio.play(Sfx.HAMMER)
        haptics.light()
        refreshStuck()
        checkAchievements()
        save()
        return true
    }

    /** Clears the filled cells in the area around the target. */
    fun useBomb(row: Int, col: Int): Boolean {
        if (bombsAvailable <= 0 || row !in 0 until BOARD_SIZE || col !in 0 until BOARD_SIZE) return false
        // clearArea returns the new board together with the indices of the filled cells it
        // removed.
        val (cleaned, cleared) = board.clearArea(row, col)
        // A blast that hits only empty cells costs no bomb.
        if (cleared.isEmpty()) {
            audio.play(Sfx.DENIED, rate = 0.6f)
            return false
        }
        // Bonuses are read from the old board, since board still holds the pre-blast state until
        // the next line.
        cleared.forEach { cell -> board.bonusAtIndex(cell)?.let { payoutBonus(it) } }
        board = cleaned
        boosters = boosters.plus(Supply.BOMB, -1)
        bombMode = false
        clearUndo()
        stats = stats.copy(bombsUsed = stats.bombsUsed + 1)
        eventCounter++
        clearFlash = ClearFlash(eventCounter, cleared)
        audio.play(Sfx.RESCUE, volume = 1.15f)
        haptics.strong()
        refreshStuck()
        checkAchievements()
        save()
        return true
    }

    /**
     * Replaces the whole tray with a fresh set of city.traySlots pieces, including slots already
     * used, and regenerates the look-ahead too. Uses run charges before booster stock.
     */
    fun reroll() {
        if (rerollsAvailable <= 0) return
        spendReroll()
        tray = TrayGenerator.generateTray(board, city.traySlots, rnd, city)
        nextTray = TrayGenerator.generateTray(board, city.traySlots, rnd, city)
        clearUndo()
        stats = stats.copy(rerollsUsed = stats.rerollsUsed + 1)
        audio.play(Sfx.TAP, volume = 1.2f)
        haptics.tick()
        refreshStuck()
        save()
    }

    /** Reverts the last placement. Costs an undo token. */
    fun undoLastMove(): Boolean {
        val move = lastMove ?: return false
        if (undosAvailable <= 0) {
            audio.play(Sfx.DENIED)
            return false
        }
        board = move.board
        tray = move.tray
        nextTray = move.nextTray
        score = move.score
        combo = move.combo
        resources = Resources(
            (resources.wood - move.gain.wood).coerceAtLeast(0.0),
            (resources.stone - move.gain.stone).coerceAtLeast(0.0),
            (resources.gold - move.gain.gold).coerceAtLeast(0.0),
        )
        progression = progression.copy(xp = (progression.xp - move.xp).coerceAtLeast(0))
        if (move.crystalsGained > 0) {
            cosmetics = cosmetics.copy(crystals = (cosmetics.crystals - move.crystalsGained).coerceAtLeast(0))
        }
        // The counters that paid those crystals go back too, so repeating the move pays again.
        cosmetics = cosmetics.copy(crystalsFromLines = move.crystalsFromLines)
        awardedAchievements = move.achievements
        recordRewardedThisRun = move.recordRewarded
        stats = stats.copy(
            bestScore = move.bestScore,
            piecesPlaced = (stats.piecesPlaced - 1).coerceAtLeast(0),
            linesCleared = (stats.linesCleared - move.lines).coerceAtLeast(0),
            blocksCleared = (stats.blocksCleared - move.blocks).coerceAtLeast(0),
            perfectClears = (stats.perfectClears - move.perfectClears).coerceAtLeast(0),
            woodEarned = (stats.woodEarned - move.gain.wood).coerceAtLeast(0.0),
            stoneEarned = (stats.stoneEarned - move.gain.stone).coerceAtLeast(0.0),
            goldEarned = (stats.goldEarned - move.gain.gold).coerceAtLeast(0.0),
            undosUsed = stats.undosUsed + 1,
        )
        boosters = boosters.plus(Supply.UNDO, -1)
        clearUndo()
        gameOver = false
        hammerMode = false
        bombMode = false
        audio.play(Sfx.TAP, volume = 0.8f)
        haptics.medium()
        // Game over is recomputed silently, so a restored board that is still stuck reports it
        // without the sound.
        refreshStuck(notify = false)
        save()
        return true
    }

    private fun clearUndo() {
        lastMove = null
        canUndoMove = false
    }

    // --- Rescue -------------------------------------------------------------
    val rescueCost: Cost get() = city.rescueCost(rescuesUsed)
    fun canRescue() = resources.canAfford(rescueCost)
    /** One free rescue per day. */
    val freeRescueAvailable: Boolean get() = daily.freeRescueAvailable(today())
    /**
     * Allowed once per local day: the check and the stamp both use today().
     */
    fun freeRescue(): Boolean {
        if (!freeRescueAvailable) return false
        daily = daily.copy(freeRescueDay = today())
        performRescue()
        saveNow()
        return true
    }

    fun adRescue(): Boolean {
        // Allowed only while the run is over and only once per run.
        if (adRescueUsed || !gameOver) return false
        adRescueUsed = true
        performRescue()
        saveNow()
        return true
    }

    /**
     * Pays the current rescueCost and counts this rescue, so the next one is priced with the new
     * rescuesUsed. Gold spent counts only the gold part of the cost.
     */
    fun rescue(): Boolean {
        val cost = rescueCost
        if (!resources.canAfford(cost)) {
            audio.play(Sfx.DENIED)
            return false
        }
        resources = resources.pay(cost)
        rescuesUsed += 1
        stats = stats.copy(
            goldSpent = stats.goldSpent + cost.gold,
            rescuesBought = stats.rescuesBought + 1,
        )
        performRescue()
        saveNow()
        return true
    }

    /**
     * Clears the RESCUE_ROWS fullest rows, pays their bonus cells from the pre-clear board, resets
     * the combo and deals new trays. Undo is dropped because lastMove no longer fits the board.
     */
    private fun performRescue() {
        val (cleaned, cleared) = board.clearFullestRows(RESCUE_ROWS)
        cleared.forEach { index -> board.bonusAtIndex(index)?.let { payoutBonus(it) } }
        board = cleaned
        eventCounter++
        clearFlash = ClearFlash(eventCounter, cleared)
        combo = 0
        comboMissPending = false
        tray = TrayGenerator.generateTray(board, city.traySlots, rnd, city)
        nextTray = TrayGenerator.generateTray(board, city.traySlots, rnd, city)
        clearUndo()
        gameOver = false
        audio.play(Sfx.RESCUE)
        haptics.strong()
        refreshStuck(notify = false)
    }

    // --- Runs -----------------------------------------------------------------
    fun startNewRun(countPrevious: Boolean = true) {
        if (countPrevious) {
            stats = stats.copy(
                roundsPlayed = stats.roundsPlayed + 1,
                bestScore = maxOf(stats.bestScore, score),
                totalScore = stats.totalScore + score,
            )
            advanceQuest(QuestKind.ROUNDS, 1)
            audio.play(Sfx.TAP)
        }
        board = BoardState()
        score = 0
        combo = 0
        comboMissPending = false
        rescuesUsed = 0
        adRescueUsed = false
        recordRewardedThisRun = false
        hammersLeft = city.hammerCharges
        rerollsLeft = city.rerollCharges
        hammerMode = false
        bombMode = false
        clearUndo()
        gameOver = false
        // The look-ahead is generated first because refillTray promotes it into the tray and then
        // makes the next one.
        nextTray = TrayGenerator.generateTray(board, city.traySlots, rnd, city)
        refillTray()
        checkAchievements()
        save()
    }

    // --- City progression -------------------------------------------------
    fun upgrade(id: BuildingId): Boolean {
        if (city.isMaxed(id) || !city.isUnlocked(id)) return false
        val cost = city.nextCost(id) ?: return false
        if (!resources.canAfford(cost)) {
            audio.play(Sfx.DENIED)
            return false
        }
        val wereUnlocked = Buildings.all.filter { city.isUnlocked(it.id) }.map { it.id }.toSet()
        resources = resources.pay(cost)
        val newLevel = city.level(id) + 1
        city = city.withLevel(id, newLevel)
        val newlyUnlocked = Buildings.all.filter { city.isUnlocked(it.id) && it.id !in wereUnlocked }
        stats = stats.copy(goldSpent = stats.goldSpent + cost.gold, upgradesBought = stats.upgradesBought + 1)
        addXp(XP_PER_UPGRADE)
        advanceQuest(QuestKind.UPGRADES, 1)
        when (id) {
            BuildingId.FORGE -> hammersLeft += 1
            BuildingId.TAVERN -> rerollsLeft += 1
            else -> Unit
        }
        // Sound priority: a newly opened station comes first, then a first level, and a plain
        // upgrade last.
        if (newlyUnlocked.isNotEmpty()) {
            audio.play(Sfx.UNLOCK)
            haptics.strong()
            pushBanner("🔓", "Neue Station", newlyUnlocked.joinToString(", ") { Buildings.def(it.id).name })
        } else if (newLevel == 1) {
            audio.play(Sfx.CITY, volume = 0.9f)
            haptics.confirm()
        } else {
            audio.play(Sfx.UPGRADE, volume = 0.9f)
            haptics.medium()
        }
        checkAchievements()
        saveNow()
        return true
    }

    // --- Progression & boosters -------------------------------------------
    private fun addXp(amount: Long) {
        if (amount <= 0) return
        val before = progression.level
        progression = progression.copy(xp = progression.xp + amount)
        val after = progression.level
        if (after > before) {
            audio.play(Sfx.UNLOCK)
            haptics.confirm()
            pushBanner("⭐", "Rang $after erreicht", "Belohnungen warten unter Aufgaben")
            checkAchievements()
        }
    }

    /** Hands out everything the player has earned but not yet collected. */
    fun claimLevelRewards(): Boolean {
        if (!progression.hasRewards) return false
        val level = progression.level
        var total = LevelReward()
        // The ranges are empty when nothing is pending. Example: claimedLevel 3 at level 5 pays
        // free levels 4 and 5.
        // Each level is applied on its own, since the merged total keeps one item of each kind.
        for (lvl in (progression.claimedLevel + 1)..level) total = total.merge(LevelTrack.free(lvl).also(::applyReward))
        if (progression.passOwned) {
            for (lvl in (progression.claimedPassLevel + 1)..level) total = total.merge(LevelTrack.premium(lvl).also(::applyReward))
        }
        // claimedPassLevel moves only when the pass is owned, so premium levels reached before
        // buying stay claimable.
        progression = progression.copy(
            claimedLevel = level,
            claimedPassLevel = if (progression.passOwned) level else progression.claimedPassLevel,
        )
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        pushBanner("🎁", "Belohnungen abgeholt", total.summary())
        checkAchievements()
        saveNow()
        return true
    }

    /**
     * Walks the same ranges as claimLevelRewards but applies nothing, for showing what a claim
     * would pay.
     */
    fun pendingLevelReward(): LevelReward {
        var total = LevelReward()
        for (lvl in (progression.claimedLevel + 1)..progression.level) total = total.merge(LevelTrack.free(lvl))
        if (progression.passOwned) {
            for (lvl in (progression.claimedPassLevel + 1)..progression.level) {
                total = total.merge(LevelTrack.premium(lvl))
            }
        }
        return total
    }

    /**
     * Paid in crystals. claimedPassLevel is left as it is, so all premium ranks up to the current
     * level become claimable.
     */
    fun buyIslandPass(): Boolean {
        if (progression.passOwned) return false
        if (cosmetics.crystals < ISLAND_PASS_CRYSTALS) {
            audio.play(Sfx.DENIED)
            return false
        }
        cosmetics = cosmetics.copy(crystals = cosmetics.crystals - ISLAND_PASS_CRYSTALS)
        progression = progression.copy(passOwned = true)
        audio.play(Sfx.UNLOCK)
        haptics.strong()
        pushBanner("🎟️", "Insel-Pass aktiv", "Alle bisherigen Ränge zahlen jetzt doppelt")
        saveNow()
        return true
    }

    /**
     * Adds up the counts; for cosmetics the later non-null value wins, e.g. skins at levels 4 and
     * 5 show only the level 5 skin. This is why each level is applied on its own before merging.
     */
    private fun LevelReward.merge(other: LevelReward) = LevelReward(
        crystals = crystals + other.crystals,
        gold = gold + other.gold,
        hammers = hammers + other.hammers,
        rerolls = rerolls + other.rerolls,
        bombs = bombs + other.bombs,
        undos = undos + other.undos,
        blockSkin = other.blockSkin ?: blockSkin,
        buildingSkin = other.buildingSkin ?: buildingSkin,
        boardTheme = other.boardTheme ?: boardTheme,
    )

    /**
     * Adds all counts and cosmetics of one reward; cosmetics are added to the owned sets without
     * being equipped.
     */
    private fun applyReward(r: LevelReward) {
        if (r.crystals > 0) grantCrystals(r.crystals)
        if (r.gold > 0) resources = resources.plus(Resources(gold = r.gold))
        boosters = boosters.grant(r.hammers, r.rerolls, r.bombs, r.undos)
        r.blockSkin?.let { cosmetics = cosmetics.copy(ownedBlockSkins = cosmetics.ownedBlockSkins + it) }
        r.buildingSkin?.let { cosmetics = cosmetics.copy(ownedBuildingSkins = cosmetics.ownedBuildingSkins + it) }
        r.boardTheme?.let { cosmetics = cosmetics.copy(ownedBoardThemes = cosmetics.ownedBoardThemes + it) }
    }

    // --- Daily login ----------------------------------------------------------
    /**
     * The daily card waits until the tutorial is done, unless hints are off.
     */
    private fun maybePromptDaily() {
        // Skips while the tutorial is still open, unless hints are off, and never raises the
        // dialog when it is already showing.
        if (!tutorialSeen && settings.hintsEnabled) return
        if (daily.canClaim(today()) && !showDailyDialog) showDailyDialog = true
    }

    val dailyClaimable get() = daily.canClaim(today())
    val dailyCycleIndex get() = daily.cycleIndex(today())
    val dailyStreakIfClaimed get() = daily.streakIfClaimed(today())

    /** Reopens the daily card. */
    fun openDailyDialog() {
        showDailyDialog = true
        audio.play(Sfx.TAP)
    }

    /** Closes without claiming. */
    fun dismissDailyDialog() {
        showDailyDialog = false
        audio.play(Sfx.TAP)
    }

    /**
     * The reward is picked from the cycle index before claim() updates daily, and the banner shows
     * the streak after it.
     */
    fun claimDaily(): Boolean {
        val today = today()
        if (!daily.canClaim(today)) return false
        val reward = dailyRewardFor(daily.cycleIndex(today))
        daily = daily.claim(today)
        resources = resources.plus(Resources(reward.wood, reward.stone, reward.gold))
        trackEarned(Resources(reward.wood, reward.stone, reward.gold))
        grantCrystals(reward.crystals)
        boosters = boosters.grant(reward.hammers, reward.rerolls, reward.bombs)
        stats = stats.copy(dailyClaims = stats.dailyClaims + 1)
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        pushBanner("🎁", "Tag ${daily.streak} · Serie", reward.summary())
        checkAchievements()
        saveNow()
        return true
    }

    // --- Quests ---------------------------------------------------------------
    private fun advanceQuest(kind: QuestKind, amount: Int) {
        // The reference check skips the comparison when advance returned the same object. The
        // sound plays only when the number of claimable quests rises.
        val before = quests
        quests = quests.advance(kind, amount)
        if (quests !== before && quests.claimable > before.claimable) audio.play(Sfx.EQUIP)
    }

    /**
     * Requires a finished, unclaimed quest at a valid index; pays gold, crystals and XP.
     */
    fun claimQuest(index: Int): Boolean {
        val quest = quests.quests.getOrNull(index) ?: return false
        if (!quest.done || quest.claimed) return false
        quests = quests.claim(index)
        val reward = quest.reward
        resources = resources.plus(Resources(gold = reward.gold))
        trackEarned(Resources(gold = reward.gold))
        grantCrystals(reward.crystals)
        stats = stats.copy(questsCompleted = stats.questsCompleted + 1)
        addXp(XP_PER_QUEST)
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        pushBanner("📜", "Aufgabe erledigt", reward.summary())
        checkAchievements()
        saveNow()
        return true
    }

    // --- Deal of the day --------------------------------------------------------
    val dealToday: DailyDeal get() = dealOfDay(today())
    val dealAvailable: Boolean get() = daily.dealAvailable(today())

    /**
     * Costs deal.crystals, and the same deal may also grant crystals through deal.grantCrystals.
     * dealBoughtDay is stamped before payout.
     */
    fun buyDailyDeal(): Boolean {
        val deal = dealToday
        // Once per local day, tracked through dealBoughtDay.
        if (!dealAvailable) return false
        if (cosmetics.crystals < deal.crystals) {
            audio.play(Sfx.DENIED)
            return false
        }
        cosmetics = cosmetics.copy(crystals = cosmetics.crystals - deal.crystals)
        daily = daily.copy(dealBoughtDay = today())
        resources = resources.plus(Resources(deal.wood, deal.stone, deal.gold))
        trackEarned(Resources(deal.wood, deal.stone, deal.gold))
        grantCrystals(deal.grantCrystals)
        boosters = boosters.grant(deal.hammers, deal.rerolls, deal.bombs, deal.undos)
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        pushBanner(deal.icon, deal.label, deal.summary())
        saveNow()
        return true
    }

    // --- Achievements -------------------------------------------------------------
    fun achievementContext() = AchievementContext(stats, city, daily, progression, cosmetics)

    /**
     * Pays crystals for every newly completed achievement, even when silent. Up to
     * MAX_ACHIEVEMENT_BANNERS get their own banner and the rest are summed. Example: 5 new
     * achievements give 2 banners plus "3 weitere Erfolge" showing the crystals of all 5.
     */
    private fun checkAchievements(silent: Boolean = false) {
        val fresh = Achievements.newlyDone(achievementContext(), awardedAchievements)
        if (fresh.isEmpty()) return
        // Record the ids before paying out.
        awardedAchievements = awardedAchievements + fresh.map { it.id }
        val crystals = fresh.sumOf { it.crystals }
        grantCrystals(crystals)
        if (silent) return
        fresh.take(MAX_ACHIEVEMENT_BANNERS).forEach { a -> pushBanner("🏅", a.title, "${a.description}   +${a.crystals} 💎") }
        if (fresh.size > MAX_ACHIEVEMENT_BANNERS) {
            pushBanner("🏅", "${fresh.size - MAX_ACHIEVEMENT_BANNERS} weitere Erfolge", "+$crystals 💎 insgesamt")
        }
        audio.play(Sfx.UNLOCK)
        haptics.confirm()
    }

    /**
     * Counts every achievement the current context satisfies, whether or not it has been awarded.
     */
    fun achievementsDone(): Int {
        val ctx = achievementContext()
        return Achievements.all.count { it.done(ctx) }
    }

    // --- Banners --------------------------------------------------------------------
    private fun pushBanner(icon: String, title: String, detail: String) {
        eventCounter++
        val next = Banner(eventCounter, icon, title, detail)
        if (banner == null) {
            banner = next
        } else {
            if (bannerQueue.size >= MAX_QUEUED_BANNERS) bannerQueue.removeFirst()
            bannerQueue.addLast(next)
        }
    }

    fun dismissBanner() {
        // Shows the next queued banner, or none once the queue is empty.
        banner = bannerQueue.removeFirstOrNull()
    }

    // --- Crystals ---
    val billingStatus: BillingStatus get() = billing.status

    /**
     * Ignores zero and negative amounts, so callers may pass reward fields without checking them.
     */
    private fun grantCrystals(amount: Int) {
        if (amount <= 0) return
        cosmetics = cosmetics.copy(crystals = cosmetics.crystals + amount)
    }

    /** Crystals reward sustained line clearing, tracked per 50 so the payout never repeats. */
    private fun awardCrystalsForLines() {
        val deserved = (stats.linesCleared / LINES_PER_CRYSTAL).toInt()
        val open = deserved - cosmetics.crystalsFromLines
        if (open <= 0) return
        cosmetics = cosmetics.copy(crystals = cosmetics.crystals + open, crystalsFromLines = deserved)
    }

    /** Lines left until the next crystal. */
    val linesToNextCrystal: Int get() = (LINES_PER_CRYSTAL - (stats.linesCleared % LINES_PER_CRYSTAL)).toInt()
    val crystalProgress: Float get() = 1f - (linesToNextCrystal / LINES_PER_CRYSTAL.toFloat())

    // --- Exchange ---------------------------------------------------------
    fun exchange(offer: Exchange, times: Int = 1): Boolean {
        val count = minOf(times, offer.maxTimes(resources))
        if (count <= 0) {
            audio.play(Sfx.DENIED)
            return false
        }
        resources = resources.pay(Cost(offer.give.wood * count, offer.give.stone * count, offer.give.gold * count))
        resources = resources.plus(
            Resources(offer.get.wood * count, offer.get.stone * count, offer.get.gold * count),
        )
        stats = stats.copy(goldSpent = stats.goldSpent + offer.give.gold * count)
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        saveNow()
        return true
    }

    // --- Shop ---------------------------------------------------------------
    /** For [Supply.RESTOCK] this is the current fill-up cost, not a constant. */
    fun supplyCost(supply: Supply): Cost? = when (supply) {
        Supply.RESTOCK -> restockCost(resources, city.capWood, city.capStone)
        else -> supply.cost
    }

    /**
     * RESTOCK pays first and then fills wood and stone through restocked with the city caps; every
     * other supply adds one booster.
     */
    fun buySupply(supply: Supply): Boolean {
        val cost = supplyCost(supply)
        if (cost == null || !resources.canAfford(cost)) {
            audio.play(Sfx.DENIED)
            return false
        }
        resources = resources.pay(cost)
        stats = stats.copy(goldSpent = stats.goldSpent + cost.gold)
        when (supply) {
            Supply.RESTOCK -> resources = resources.restocked(city.capWood, city.capStone)
            else -> boosters = boosters.plus(supply, 1)
        }
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        saveNow()
        return true
    }

    /**
     * Pass-priced items can never be bought here, so the buy functions deny them and payPrice
     * treats Pass as a no-op.
     */
    private fun affordPrice(price: Price): Boolean = when (price) {
        is Price.Free -> true
        is Price.Soft -> resources.canAfford(price.cost)
        is Price.Crystals -> cosmetics.crystals >= price.amount
        is Price.Pass -> false
    }

    private fun payPrice(price: Price) {
        when (price) {
            is Price.Free, is Price.Pass -> Unit
            is Price.Soft -> {
                resources = resources.pay(price.cost)
                stats = stats.copy(goldSpent = stats.goldSpent + price.cost.gold)
            }
            is Price.Crystals -> cosmetics = cosmetics.copy(crystals = cosmetics.crystals - price.amount)
        }
    }

    /** Buying also equips. */
    fun buyBlockSkin(skin: BlockSkin): Boolean {
        if (cosmetics.owns(skin) || !affordPrice(skin.price)) {
            audio.play(Sfx.DENIED)
            return false
        }
        payPrice(skin.price)
        cosmetics = cosmetics.copy(blockSkin = skin, ownedBlockSkins = cosmetics.ownedBlockSkins + skin)
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        checkAchievements()
        saveNow()
        return true
    }

    fun buyBuildingSkin(skin: BuildingSkin): Boolean {
        if (cosmetics.owns(skin) || !affordPrice(skin.price)) {
            audio.play(Sfx.DENIED)
            return false
        }
        payPrice(skin.price)
        cosmetics = cosmetics.copy(
            buildingSkin = skin, ownedBuildingSkins = cosmetics.ownedBuildingSkins + skin,
        )
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        checkAchievements()
        saveNow()
        return true
    }

    fun buyBoardTheme(theme: BoardTheme): Boolean {
        if (cosmetics.owns(theme) || !affordPrice(theme.price)) {
            audio.play(Sfx.DENIED)
            return false
        }
        payPrice(theme.price)
        cosmetics = cosmetics.copy(
            boardTheme = theme, ownedBoardThemes = cosmetics.ownedBoardThemes + theme,
        )
        audio.play(Sfx.PURCHASE)
        haptics.confirm()
        checkAchievements()
        saveNow()
        return true
    }

    /**
     * No-op for unowned or already equipped skins; uses the debounced save.
     */
    fun equipBlockSkin(skin: BlockSkin) {
        if (!cosmetics.owns(skin) || cosmetics.blockSkin == skin) return
        cosmetics = cosmetics.copy(blockSkin = skin)
        audio.play(Sfx.EQUIP)
        haptics.tick()
        save()
    }

    fun equipBuildingSkin(skin: BuildingSkin) {
        if (!cosmetics.owns(skin) || cosmetics.buildingSkin == skin) return
        cosmetics = cosmetics.copy(buildingSkin = skin)
        audio.play(Sfx.EQUIP)
        haptics.tick()
        save()
    }

    fun equipBoardTheme(theme: BoardTheme) {
        if (!cosmetics.owns(theme) || cosmetics.boardTheme == theme) return
        cosmetics = cosmetics.copy(boardTheme = theme)
        audio.play(Sfx.EQUIP)
        haptics.tick()
        save()
    }

    // --- Billing ------------------------------------------------------------
    fun purchaseCrystals(pack: CrystalPack): BillingResult {
        val result = billing.purchase(pack)
        when (result) {
            is BillingResult.Granted -> {
                grantCrystals(result.crystals)
                audio.play(Sfx.PURCHASE)
                haptics.confirm()
                saveNow()
            }
            else -> audio.play(Sfx.DENIED)
        }
        return result
    }

    // --- Helpers ----------------------------------------------------------
    fun storageFill(type: ResourceType): Float {
        // Example: 150 stored with a cap of 200 gives 0.75. A zero or negative cap gives 0, and
        // the ratio is clamped into 0..1.
        val cap = city.capFor(type)
        if (cap <= 0.0) return 0f
        return (resources.get(type) / cap).toFloat().coerceIn(0f, 1f)
    }

    /**
     * Locked buildings, or those where nextCost returns null, are not counted.
     */
    fun affordableUpgrades(): Int = Buildings.all.count { def ->
        val cost = if (city.isUnlocked(def.id)) city.nextCost(def.id) else null
        cost != null && resources.canAfford(cost)
    }

    fun shopBadge(): Int = if (dealAvailable && cosmetics.crystals >= dealToday.crystals) 1 else 0

    /**
     * Example: 2 claimable quests plus an open daily plus pending level rewards gives 4.
     */
    fun questBadge(): Int =
        quests.claimable + (if (dailyClaimable) 1 else 0) + (if (progression.hasRewards) 1 else 0)

    fun playUiTap() {
        audio.play(Sfx.TAP, rate = 0.7f)
        haptics.tick()
    }

    /** Bottom-nav tab change: a quieter, lower tap. */
    fun playNavTap() {
        audio.play(Sfx.TAP, rate = 0.7f, volume = 0.7f)
        haptics.tick()
    }

    /**
     * onLeaveForeground saves and schedules reminders if the app was still in the foreground; the
     * jobs are then cancelled and audio released.
     */
    override fun onCleared() {
        onLeaveForeground()
        tickJob?.cancel()
        saveJob?.cancel()
        audio.release()
        super.onCleared()
    }

    class Factory(context: Context) : ViewModelProvider.Factory {
        /**
         * Uses the application context so the created dependencies hold no Activity-scoped
         * context.
         */
        private val app = context.applicationContext
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return GameViewModel(
                repo = SaveRepository(app),
                audio = GameAudio(app),
                haptics = Haptics(app),
                billing = NotConfiguredBilling(),
                reminders = Reminders(app),
            ) as T
        }
    }

    /**
     * Times are in milliseconds and the tick counts in TICK_MS steps; COMBO_STEP is the multiplier
     * added per combo level after the first.
     */
    private companion object {
        const val SAVE_DEBOUNCE_MS = 450L
        const val TICK_MS = 1000L
        const val DAY_CHECK_EVERY_TICKS = 60
        const val AUTOSAVE_EVERY_TICKS = 20
        const val SESSION_GAP_MILLIS = 20_000L
        const val COMBO_STEP = 0.35
        const val PERFECT_CLEAR_SCORE = 800.0
        const val MIN_OFFLINE_SECONDS = 30L
        const val RESCUE_ROWS = 3
        const val MAX_QUEUED_BANNERS = 4
        const val MAX_ACHIEVEMENT_BANNERS = 2
    }
}
