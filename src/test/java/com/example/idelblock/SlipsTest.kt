/*
 * Checks rewards that must come out right across undo, a late pass purchase and idle production.
 * lineReady gives two undo boosters and a row one cell short. assertRepeatPays clears that row,
 * undoes and clears it again through the view model, and expects the crystal gain to vanish on
 * undo and to come back equal.
 */
package com.example.idelblock

import android.os.Looper
import com.example.idelblock.data.PieceRef
import com.example.idelblock.data.RunSnapshot
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.Achievements
import com.example.idelblock.meta.Boosters
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.GameStats
import com.example.idelblock.meta.LevelTrack
import com.example.idelblock.meta.Progression
import com.example.idelblock.meta.totalXpForLevel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SlipsTest {
    /** Row 7 lacks its last cell, a block stands in the corner; three single blocks wait. */
    private fun lineReady(save: SaveData) = AppHost(settled(save.copy(
        boosters = Boosters(undo = 2),
        run = RunSnapshot(
            boardCells = List(64) { if (it in 56..62 || it == 0) 1 else 0 },
            tray = List(3) { PieceRef(0, 1) }, nextTray = emptyList(),
            score = 0, combo = 0, hammers = 0, rerolls = 0, rescuesUsed = 0,
        ),
    )))

    /** Clears the line, takes it back, clears it again: both clears pay the same crystals. */
    private fun assertRepeatPays(host: AppHost) {
        val vm = host.vm
        val before = vm.cosmetics.crystals
        // placePiece returns true on a legal move.
        assertTrue(vm.placePiece(0, 7, 7))
        val paid = vm.cosmetics.crystals - before
        assertTrue(paid > 0)
        // Undo must take back the crystals, not just the board.
        assertTrue(vm.undoLastMove())
        assertEquals(before, vm.cosmetics.crystals)
        assertTrue(vm.placePiece(0, 7, 7))
        assertEquals(paid, vm.cosmetics.crystals - before)
    }

    @Test
    fun afterAnUndoTheLinesCrystalIsPaidAgain() {
        // At 49 lines, with every achievement already awarded.
        val host = lineReady(SaveData(stats = GameStats(linesCleared = 49), achievements = Achievements.all.map { it.id }.toSet()))
        assertRepeatPays(host)
        // With every achievement preset, the crystals come from the line count going from 49 to
        // 50, and crystalsFromLines ends at 1 after clear, undo and clear.
        assertEquals(1, host.vm.cosmetics.crystalsFromLines)
    }

    @Test
    fun afterAnUndoTheFirstLineAchievementIsPaidAgain() {
        // A fresh save: the first cleared line earns an achievement, which must be paid again
        // after the undo.
        assertRepeatPays(lineReady(SaveData()))
    }

    @Test
    fun afterAnUndoTheRecordBountyIsPaidAgain() {
        // bestScore 1 is beaten by any scoring move, so each clear pays the record bounty.
        assertRepeatPays(lineReady(SaveData(stats = GameStats(bestScore = 1), achievements = Achievements.all.map { it.id }.toSet())))
    }

    @Test
    fun aLateInselPassDeliversEveryPremiumItem() {
        // Level 22 is reached and claimed up to 22, yet with the pass owned the claim must still
        // deliver the premium items of levels 1 to 22.
        val host = AppHost(settled(SaveData(progression = Progression(xp = totalXpForLevel(22), claimedLevel = 22, passOwned = true))))
        val vm = host.vm
        assertEquals(22, vm.progression.level)
        assertTrue(vm.claimLevelRewards())
        // mapNotNull skips levels whose premium item is not of that kind.
        val premium = (1..22).map { LevelTrack.premium(it) }
        assertTrue(vm.cosmetics.ownedBoardThemes.containsAll(premium.mapNotNull { it.boardTheme }))
        assertTrue(vm.cosmetics.ownedBlockSkins.containsAll(premium.mapNotNull { it.blockSkin }))
        assertTrue(vm.cosmetics.ownedBuildingSkins.containsAll(premium.mapNotNull { it.buildingSkin }))
    }

    @Test
    fun perSecondProductionCountsAsEarned() {
        val host = AppHost(settled(SaveData(city = CityState(mapOf(BuildingId.SAWMILL to 1)))))
        // Advances the main looper by five seconds so that the production ticks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val vm = host.vm
        // Each tick brings well under half a unit of wood.
        assertTrue(vm.resources.wood > 0.0)
        // Every unit produced must count into woodEarned; starting from zero wood, both totals are
        // equal.
        assertEquals(vm.resources.wood, vm.stats.woodEarned, 1e-9)
    }
}
