/*
 * Converts the game's SaveData to and from one JSON object, stored as a single string under one
 * key in a private shared-preferences file. save and serializeToString both go through serialize,
 * which writes each section as a nested object or array with short field names. load hands the
 * stored string to parse, which rebuilds each section with opt getters, so a missing section gets
 * its type's default and a missing field gets a literal default. Unknown enum names are skipped
 * and counts are clamped to lower bounds. A stored string that cannot be parsed makes load return
 * a default SaveData.
 */
package com.example.idelblock.data

import android.content.Context
import android.content.SharedPreferences

import com.example.idelblock.game.PieceBonus
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BoardTheme
import com.example.idelblock.meta.Boosters
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.BuildingSkin
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.DailyState
import com.example.idelblock.meta.GameSettings
import com.example.idelblock.meta.GameStats
import com.example.idelblock.meta.Progression
import com.example.idelblock.meta.Quest
import com.example.idelblock.meta.QuestKind
import com.example.idelblock.meta.QuestState
import com.example.idelblock.meta.Resources

import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists the whole game state as one JSON blob (format version [VERSION])
 * in shared preferences.
 */
class SaveRepository(context: Context) {

    /**
     * Built from the application context, so the repository does not keep a reference to whatever
     * context the caller passed in.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("idle_block_save", Context.MODE_PRIVATE)

    fun load(): SaveData {
        // Nothing saved yet (first launch or after wipe) gives a fresh default SaveData.
        val raw = prefs.getString(KEY, null) ?: return SaveData()
        // Malformed JSON, or any other exception thrown while parsing, is swallowed here, and the
        // caller gets defaults. The bad string stays in preferences until the next save or wipe
        // replaces it.
        return try {
            parse(JSONObject(raw))
        } catch (e: Exception) {
            SaveData()
        }
    }

    fun save(data: SaveData) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after this call already sees the new string.
        prefs.edit().putString(KEY, serialize(data).toString()).apply()
    }

    /** Writes an already-serialized blob. */
    fun saveRaw(json: String) {
        // The string is stored as given, with no checks; if it is not parseable, the next load
        // falls back to defaults.
        prefs.edit().putString(KEY, json).apply()
    }

    /** The exact string [save] persists. */
    fun serializeToString(data: SaveData): String = serialize(data).toString()

    /**
     * Removes only the save key; after this, load returns a default SaveData.
     */
    fun wipe() {
        prefs.edit().remove(KEY).apply()
    }

    /**
     * Builds a fresh JSONObject on each call; the short keys written here must match the ones
     * parse reads, or that field silently loads as its default.
     */
    private fun serialize(data: SaveData): JSONObject {
        val root = JSONObject()
        root.put("v", VERSION)
        root.put("wood", data.resources.wood)
        root.put("stone", data.resources.stone)
        root.put("gold", data.resources.gold)
        root.put("lastSeen", data.lastSeen)
        root.put("tutorial", data.tutorialSeen)

        val buildings = JSONObject()
        // Only built levels are written. A building at level 0 gets no key, and parse then leaves
        // it out of the levels map, e.g. {FARM=2, MINE=0} is stored as {"FARM":2}.
        data.city.levels.forEach { (id, lvl) -> if (lvl > 0) buildings.put(id.name, lvl) }
        root.put("buildings", buildings)

        root.put("settings", JSONObject()
            .put("sound", data.settings.soundEnabled)
            .put("music", data.settings.musicEnabled)
            .put("soundVolume", data.settings.soundVolume)
            .put("musicVolume", data.settings.musicVolume)
            .put("vibration", data.settings.vibrationEnabled)
            .put("dark", data.settings.darkMode)
            .put("notifications", data.settings.notificationsEnabled)
            .put("hints", data.settings.hintsEnabled))

        val s = data.stats
        root.put("stats", JSONObject()
            .put("playTime", s.playTimeMillis).put("longestSession", s.longestSessionMillis)
            .put("sessions", s.sessions).put("firstPlayedAt", s.firstPlayedAt)
            .put("daysPlayed", s.daysPlayed).put("lastPlayedDay", s.lastPlayedDay)
            .put("offlineSeconds", s.offlineSeconds)
            .put("rounds", s.roundsPlayed).put("pieces", s.piecesPlaced)
            .put("lines", s.linesCleared).put("blocks", s.blocksCleared)
            .put("bestScore", s.bestScore).put("bestCombo", s.bestCombo)
            .put("bestLines", s.bestLinesAtOnce).put("totalScore", s.totalScore)
            .put("perfect", s.perfectClears)
            .put("woodEarned", s.woodEarned).put("stoneEarned", s.stoneEarned)
            .put("goldEarned", s.goldEarned).put("goldSpent", s.goldSpent)
            .put("upgrades", s.upgradesBought)
            .put("hammers", s.hammersUsed).put("rerolls", s.rerollsUsed)
            .put("rescues", s.rescuesBought).put("bombs", s.bombsUsed)
            .put("undos", s.undosUsed).put("quests", s.questsCompleted)
            .put("dailyClaims", s.dailyClaims))

        // Owned skins and themes are stored as arrays of enum names, so renaming an enum constant
        // makes parse drop that entry.
        val c = data.cosmetics
        root.put("cosmetics", JSONObject()
            .put("crystals", c.crystals)
            .put("blockSkin", c.blockSkin.name).put("buildingSkin", c.buildingSkin.name)
            .put("boardTheme", c.boardTheme.name)
            .put("ownedBlock", JSONArray(c.ownedBlockSkins.map { it.name }))
            .put("ownedBuilding", JSONArray(c.ownedBuildingSkins.map { it.name }))
            .put("ownedBoard", JSONArray(c.ownedBoardThemes.map { it.name }))
            .put("crystalsFromLines", c.crystalsFromLines))

        val b = data.boosters
        root.put("boosters", JSONObject()
            .put("hammer", b.hammer).put("reroll", b.reroll)
            .put("bomb", b.bomb).put("undo", b.undo))

        val p = data.progression
        root.put("progression", JSONObject()
            .put("xp", p.xp).put("claimed", p.claimedLevel)
            .put("pass", p.passOwned).put("claimedPass", p.claimedPassLevel))

        val d = data.daily
        root.put("daily", JSONObject()
            .put("lastClaimed", d.lastClaimedDay).put("streak", d.streak)
            .put("bestStreak", d.bestStreak).put("freeRescue", d.freeRescueDay)
            .put("dealBought", d.dealBoughtDay))

        // Each quest becomes an object with kind name, target, progress and claimed flag; parse
        // skips entries whose kind name it no longer recognises.
        val quests = JSONArray()
        data.quests.quests.forEach { q ->
            quests.put(JSONObject().put("k", q.kind.name).put("t", q.target)
                .put("p", q.progress).put("c", q.claimed))
        }
        root.put("quests", JSONObject().put("day", data.quests.day).put("list", quests))

        root.put("achievements", JSONArray(data.achievements.toList()))

        // The "run" object is written only while a round is in progress; without it, parse leaves
        // run null.
        data.run?.let { r ->
            root.put("run", JSONObject()
                .put("board", JSONArray(r.boardCells))
                .put("boardBonus", JSONArray(r.bonusCells))
                .put("tray", pieceArray(r.tray))
                .put("nextTray", pieceArray(r.nextTray))
                .put("score", r.score).put("combo", r.combo)
                .put("hammers", r.hammers).put("rerolls", r.rerolls)
                .put("rescues", r.rescuesUsed).put("recordRewarded", r.recordRewarded))
        }
        return root
    }

    /**
     * Empty tray slots are written as JSON null rather than skipped, so each piece keeps its index
     * in the array.
     */
    private fun pieceArray(pieces: List<PieceRef?>): JSONArray {
        val arr = JSONArray()
        pieces.forEach { p ->
            if (p == null) arr.put(JSONObject.NULL) else {
                val obj = JSONObject().put("s", p.shapeId).put("c", p.colorIndex)
                // The "b" key is present only for pieces with a bonus; parsePieces treats its
                // absence as no bonus.
                if (p.bonus != null) obj.put("b", p.bonus.name)
                arr.put(obj)
            }
        }
        return arr
    }

    /**
     * Every section is optional. A missing object falls back to that type's no-argument default,
     * and a missing field falls back to the literal passed to its opt getter.
     */
    private fun parse(root: JSONObject): SaveData {
        val levels = mutableMapOf<BuildingId, Int>()
        root.optJSONObject("buildings")?.let { b ->
            val keys = b.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Keys that are not a BuildingId name are skipped instead of failing the whole
                // load.
                val id = runCatching { BuildingId.valueOf(key) }.getOrNull() ?: continue
                // A non-numeric level value reads as 0.
                levels[id] = b.optInt(key, 0)
            }
        }

        val settings = root.optJSONObject("settings")?.let {
            GameSettings(
                soundEnabled = it.optBoolean("sound", true),
                musicEnabled = it.optBoolean("music", true),
                soundVolume = it.optDouble("soundVolume", 1.0).toFloat().coerceIn(0f, 1f),
                musicVolume = it.optDouble("musicVolume", 1.0).toFloat().coerceIn(0f, 1f),
                vibrationEnabled = it.optBoolean("vibration", true),
                darkMode = it.optBoolean("dark", true),
                notificationsEnabled = it.optBoolean("notifications", true),
                hintsEnabled = it.optBoolean("hints", true),
            )
        } ?: GameSettings()

        val stats = root.optJSONObject("stats")?.let {
            GameStats(
                playTimeMillis = it.optLong("playTime", 0L),
                longestSessionMillis = it.optLong("longestSession", 0L),
                sessions = it.optInt("sessions", 0),
                firstPlayedAt = it.optLong("firstPlayedAt", 0L),
                daysPlayed = it.optInt("daysPlayed", 0),
                lastPlayedDay = it.optLong("lastPlayedDay", 0L),
                offlineSeconds = it.optLong("offlineSeconds", 0L),
                roundsPlayed = it.optInt("rounds", 0),
                piecesPlaced = it.optLong("pieces", 0L),
                linesCleared = it.optLong("lines", 0L),
                blocksCleared = it.optLong("blocks", 0L),
                bestScore = it.optLong("bestScore", 0L),
                bestCombo = it.optInt("bestCombo", 0),
                bestLinesAtOnce = it.optInt("bestLines", 0),
                totalScore = it.optLong("totalScore", 0L),
                perfectClears = it.optInt("perfect", 0),
                woodEarned = it.optDouble("woodEarned", 0.0),
                stoneEarned = it.optDouble("stoneEarned", 0.0),
                goldEarned = it.optDouble("goldEarned", 0.0),
                goldSpent = it.optDouble("goldSpent", 0.0),
                upgradesBought = it.optInt("upgrades", 0),
                hammersUsed = it.optInt("hammers", 0),
                rerollsUsed = it.optInt("rerolls", 0),
                rescuesBought = it.optInt("rescues", 0),
                bombsUsed = it.optInt("bombs", 0),
                undosUsed = it.optInt("undos", 0),
                questsCompleted = it.optInt("quests", 0),
                dailyClaims = it.optInt("dailyClaims", 0),
            )
        } ?: GameStats(
            // carry over the top-level aggregates of older saves (highScore / totalRuns / totalLines)
            roundsPlayed = root.optInt("totalRuns", 0),
            linesCleared = root.optLong("totalLines", 0L),
            bestScore = root.optLong("highScore", 0L),
        )

        val cosmetics = root.optJSONObject("cosmetics")?.let {
            // Each owned set always contains the CLASSIC entry, whether or not the save listed it.
            val blockOwned = parseNames(it, "ownedBlock", BlockSkin.entries.toTypedArray(), BlockSkin.CLASSIC)
            val buildingOwned = parseNames(it, "ownedBuilding", BuildingSkin.entries.toTypedArray(), BuildingSkin.CLASSIC)
            val boardOwned = parseNames(it, "ownedBoard", BoardTheme.entries.toTypedArray(), BoardTheme.CLASSIC)
            // Inside takeIf, `it` is the matched skin, not the JSON object. A selected skin that
            // is unknown or not in the owned set is replaced by CLASSIC, e.g. blockSkin "GOLD"
            // with owned {CLASSIC} loads as CLASSIC.
            val bSkin = BlockSkin.entries.firstOrNull { s -> s.name == it.optString("blockSkin") }
                ?.takeIf { it in blockOwned } ?: BlockSkin.CLASSIC
            val bldSkin = BuildingSkin.entries.firstOrNull { s -> s.name == it.optString("buildingSkin") }
                ?.takeIf { it in buildingOwned } ?: BuildingSkin.CLASSIC
            val theme = BoardTheme.entries.firstOrNull { s -> s.name == it.optString("boardTheme") }
                ?.takeIf { it in boardOwned } ?: BoardTheme.CLASSIC
            CosmeticsState(
                crystals = it.optInt("crystals", 0).coerceAtLeast(0),
                ownedBlockSkins = blockOwned,
                ownedBuildingSkins = buildingOwned,
                ownedBoardThemes = boardOwned,
                blockSkin = bSkin,
                buildingSkin = bldSkin,
                boardTheme = theme,
                crystalsFromLines = it.optInt("crystalsFromLines", 0).coerceAtLeast(0),
            )
        } ?: CosmeticsState()

        val boosters = root.optJSONObject("boosters")?.let {
            Boosters(
                hammer = it.optInt("hammer", 0).coerceAtLeast(0),
                reroll = it.optInt("reroll", 0).coerceAtLeast(0),
                bomb = it.optInt("bomb", 0).coerceAtLeast(0),
                undo = it.optInt("undo", 0).coerceAtLeast(0),
            )
        } ?: Boosters()

        val progression = root.optJSONObject("progression")?.let {
            Progression(
                xp = it.optLong("xp", 0L).coerceAtLeast(0),
                claimedLevel = it.optInt("claimed", 1).coerceAtLeast(1),
                passOwned = it.optBoolean("pass", false),
                claimedPassLevel = it.optInt("claimedPass", 0).coerceAtLeast(0),
            )
        } ?: Progression()

        val daily = root.optJSONObject("daily")?.let {
            DailyState(
                lastClaimedDay = it.optLong("lastClaimed", 0L),
                streak = it.optInt("streak", 0).coerceAtLeast(0),
                bestStreak = it.optInt("bestStreak", 0).coerceAtLeast(0),
                freeRescueDay = it.optLong("freeRescue", 0L),
                dealBoughtDay = it.optLong("dealBought", 0L),
            )
        } ?: DailyState()

        val quests = root.optJSONObject("quests")?.let { qo ->
            val arr = qo.optJSONArray("list")
            val list = arr?.let { a ->
                (0 until a.length()).mapNotNull { i ->
                    val o = a.optJSONObject(i) ?: return@mapNotNull null
                    // Entries that are not objects or whose kind name is unknown are dropped, so
                    // the loaded list can be shorter than the stored one.
                    val kind = QuestKind.entries.firstOrNull { k -> k.name == o.optString("k") }
                        ?: return@mapNotNull null
                    // Target is at least 1 and progress at least 0, e.g. {"t":0,"p":-3} loads as
                    // target 1, progress 0.
                    Quest(kind, o.optInt("t", 1).coerceAtLeast(1),
                        o.optInt("p", 0).coerceAtLeast(0), o.optBoolean("c", false))
                }
            } ?: emptyList()
            QuestState(qo.optLong("day", 0L), list)
        } ?: QuestState()

        val achievements = root.optJSONArray("achievements")?.let { a ->
            (0 until a.length()).mapNotNull { a.optString(it).takeIf { s -> s.isNotEmpty() } }.toSet()
        } ?: emptySet()

        // a saved round is only restored when the board holds exactly 64 cells
        val run = root.optJSONObject("run")?.let { r ->
            val cells = r.optJSONArray("board")?.let { a ->
                if (a.length() == 64) (0 until a.length()).map { a.optInt(it, 0) } else null
            }
            // A bonus array of the wrong length, or none at all, becomes 64 zeros and does not
            // cancel the restore; only the main board decides that.
            val bonus = r.optJSONArray("boardBonus")?.let { a ->
                if (a.length() == 64) (0 until a.length()).map { a.optInt(it, 0) } else null
            } ?: List(64) { 0 }
            // When the board array is missing or not 64 long, the whole snapshot is discarded and
            // run loads as null.
            if (cells == null) null else RunSnapshot(
                boardCells = cells,
                bonusCells = bonus,
                tray = parsePieces(r.optJSONArray("tray")),
                nextTray = parsePieces(r.optJSONArray("nextTray")).filterNotNull(),
                score = r.optLong("score", 0L),
                combo = r.optInt("combo", 0),
                hammers = r.optInt("hammers", 0),
                rerolls = r.optInt("rerolls", 0),
                rescuesUsed = r.optInt("rescues", 0),
                recordRewarded = r.optBoolean("recordRewarded", false),
            )
        }

        return SaveData(
            resources = Resources(
                wood = root.optDouble("wood", 0.0),
                stone = root.optDouble("stone", 0.0),
                gold = root.optDouble("gold", 0.0),
            ),
            city = CityState(levels),
            settings = settings,
            stats = stats,
            cosmetics = cosmetics,
            boosters = boosters,
            progression = progression,
            daily = daily,
            quests = quests,
            achievements = achievements,
            tutorialSeen = root.optBoolean("tutorial", false),
            lastSeen = root.optLong("lastSeen", 0L),
            run = run,
        )
    }

    /**
     * A missing array yields just the fallback. Names that match no constant in all are skipped,
     * e.g. ["NEON","BAD"] with fallback CLASSIC gives {NEON, CLASSIC}.
     */
    private inline fun <reified T : Enum<T>> parseNames(
        obj: JSONObject, key: String, all: Array<T>, fallback: T,
    ): Set<T> {
        val arr = obj.optJSONArray(key) ?: return setOf(fallback)
        val set = (0 until arr.length()).mapNotNull { i ->
            val name = arr.optString(i)
            all.firstOrNull { it.name == name }
        }.toMutableSet()
        set += fallback  // the fallback is always owned
        return set
    }

    private fun parsePieces(arr: JSONArray?): List<PieceRef?> {
        // A missing tray array gives an empty list, not a list of null slots.
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { i ->
            val o = arr.optJSONObject(i)
            if (o == null) null else {
                // An empty or absent "b" value means the piece has no bonus.
                val bName = o.optString("b", "")
                PieceRef(
                    o.optInt("s", 0),
                    o.optInt("c", 0),
                    if (bName.isEmpty()) null else runCatching { PieceBonus.valueOf(bName) }.getOrNull(),
                )
            }
        }
    }

    private companion object {
        /**
         * Preferences key holding the JSON string; changing it makes load ignore the existing
         * save.
         */
        const val KEY = "save_v1"
        /**
         * Written to the "v" field of every blob.
         */
        const val VERSION = 4
    }
}
