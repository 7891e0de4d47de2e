/*
 * Drives the puzzle tab through the composed UI on Robolectric and checks the view model behind
 * it. Each test builds a RunSnapshot with run, puts it into a save with puzzle and starts an
 * AppHost on it. It then acts through drags, taps and label clicks and reads the results back from
 * host.vm. Board cells are indexed row * 8 + col over 64 cells, so row 7 is cells 56..63.
 */
package com.example.idelblock

import androidx.compose.ui.geometry.Offset
import com.example.idelblock.data.PieceRef
import com.example.idelblock.data.RunSnapshot
import com.example.idelblock.data.SaveData
import com.example.idelblock.game.DRAG_LIFT_CELLS
import com.example.idelblock.meta.Boosters
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PuzzleScreenTest {
    /**
     * Shared tray piece for several tests; drop reads its width and height from vm.tray rather
     * than assuming them.
     */
    private val single = PieceRef(0, 2)

    /** A run whose board has the cells [filled] set, with the given tray. */
    private fun run(filled: Collection<Int>, vararg tray: PieceRef?) = RunSnapshot(
        boardCells = List(64) { if (it in filled) 1 else 0 },
        tray = tray.toList(), nextTray = emptyList(), score = 0, combo = 0, hammers = 0, rerolls = 0, rescuesUsed = 0,
    )

    /**
     * The given run replaces whatever run the save carried, and settled is applied before the host
     * starts.
     */
    private fun puzzle(run: RunSnapshot, save: SaveData = SaveData()) = AppHost(settled(save.copy(run = run)))

    /** Drags the piece of tray slot [slot] so that its top-left cell lands on (row, col). */
    private fun AppHost.drop(slot: Int, row: Int, col: Int) {
        // Positions come from the laid-out board node, so the drag works at any screen size; the
        // board is 8 cells wide, so one cell is width / 8.
        val board = tagged("board").boundsInRoot
        val cell = board.width / 8
        val piece = vm.tray[slot]!!
        // The finger aims at the centre of the piece's footprint, moved down by DRAG_LIFT_CELLS
        // rows. With cell = 100 px, a piece 1 wide and 1 high dropped on (7, 7) puts the finger at
        // left + 750 and top + (7.5 + DRAG_LIFT_CELLS) * 100.
        val finger = Offset(
            board.left + (col + piece.width / 2f) * cell,
            board.top + (row + piece.height / 2f + DRAG_LIFT_CELLS) * cell,
        )
        drag(tagged("slot$slot").boundsInRoot.center, finger)
    }

    @Test
    fun tutorialShowsOnAFreshStartAndItsButtonClosesIt() {
        // A default AppHost has not seen the tutorial, so its text is showing.
        val host = AppHost()
        assertTrue(host.has("So geht's"))
        host.click("Los geht's")
        assertFalse(host.has("So geht's"))
        assertTrue(host.vm.tutorialSeen)
    }

    @Test
    fun draggedPieceLandsAndAFullRowClearsWithItsToast() {
        // Row 7 lacks only its last cell; one more block stands in the corner.
        val host = puzzle(run((56..62) + 0, single, single, null))
        // Filling cell 63 completes row 7; after the clear only cell 0 is left, hence a filled
        // count of 1.
        host.drop(0, 7, 7)
        assertTrue(host.has("Reihe aufgelöst!"))
        assertEquals(1, host.vm.board.filledCount)
        assertTrue(host.vm.score > 0)
        assertNull(host.vm.tray[0])
        // Slot 1 goes to (0, 1), beside the corner block at (0, 0).
        host.drop(1, 0, 1)
        assertTrue(host.vm.board.isFilled(0, 1))
        // The last piece placed, the tray is refilled.
        assertTrue(host.vm.tray.all { it != null })
    }

    @Test
    fun aDropOffTheBoardChangesNothing() {
        val host = puzzle(run(emptyList(), single, null, null))
        // The drop target is the score label, outside the board, so the piece must go back to slot
        // 0.
        host.drag(host.tagged("slot0").boundsInRoot.center, host.node("PUNKTE").boundsInRoot.center)
        assertTrue(host.vm.board.isClear)
        assertEquals(0L, host.vm.score)
        assertTrue(host.vm.tray[0] != null)
    }

    @Test
    fun hammerAndBombRemoveBlocksByATapOnTheBoard() {
        // Blocks stand on cell 0, (0, 0), and cell 36, (4, 4), with one hammer and one bomb in
        // stock.
        val host = puzzle(run(listOf(0, 36), single, null, null), SaveData(boosters = Boosters(hammer = 1, bomb = 1)))
        val board = host.tagged("board").boundsInRoot
        val cell = board.width / 8
        host.click("🔨 1")
        // Half a cell in from the board's top-left corner hits cell (0, 0).
        host.tap(Offset(board.left + cell / 2, board.top + cell / 2))
        assertFalse(host.vm.board.isFilled(0, 0))
        assertEquals(0, host.vm.hammersAvailable)
        host.click("💣 1")
        // Next to the block at (4, 4): the bomb clears the area around the tapped cell.
        host.tap(Offset(board.left + cell * 5.5f, board.top + cell * 4.5f))
        // The tap landed on the empty cell (4, 5), so clearing (4, 4) shows that the bomb's area
        // reaches at least the left neighbour.
        assertTrue(host.vm.board.isClear)
        assertEquals(0, host.vm.bombsAvailable)
    }

    @Test
    fun rerollAndUndoWorkAndTheirCountsFall() {
        val host = puzzle(run(emptyList(), single, single, single), SaveData(boosters = Boosters(reroll = 1, undo = 1)))
        // Uids are compared rather than whole pieces, so a reroll counts even if it draws the same
        // shapes again.
        val before = host.vm.tray
        host.click("🔄 1")
        assertNotEquals(before.map { it?.uid }, host.vm.tray.map { it?.uid })
        assertEquals(0, host.vm.rerollsAvailable)
        // The tray after the reroll is what undo must restore.
        val tray = host.vm.tray
        host.drop(0, 3, 3)
        assertFalse(host.vm.board.isClear)
        host.click("↩️ 1")
        assertTrue(host.vm.board.isClear)
        assertEquals(tray, host.vm.tray)
        assertEquals(0, host.vm.undosAvailable)
    }

    @Test
    fun aStuckBoardShowsGameOverAndEachRescueAndANewRunWork() {
        // Everything filled but one cell: the 3x3 block fits nowhere.
        val stuck = run((1 until 64).toList(), PieceRef(12, 1))
        val host = puzzle(stuck, SaveData(resources = Resources(gold = 100.0)))
        // Game over is found as soon as the save loads, before any move.
        assertTrue(host.vm.gameOver)
        assertTrue(host.has("Kein Platz mehr!"))
        // The free rescue is offered because no freeRescueDay is set; it leaves 64 - 1 - 24 = 39
        // filled cells, so it removes 24 blocks.
        host.click("Gratis-Rettung")
        assertFalse(host.vm.gameOver)
        assertEquals(64 - 1 - 24, host.vm.board.filledCount)

        // With today's free rescue already used, only the paid one is offered, at 40 gold: 100 -
        // 40 = 60.
        val paid = puzzle(stuck, SaveData(resources = Resources(gold = 100.0), daily = com.example.idelblock.meta.DailyState(freeRescueDay = today())))
        assertFalse(paid.has("Gratis-Rettung"))
        paid.click("Rettung für 🪙 40")
        assertFalse(paid.vm.gameOver)
        assertEquals(60.0, paid.vm.resources.gold, 1e-9)
    }

    @Test
    fun theAdRescuePlaysOnOncePerRunAndANewRunStartsClean() {
        val host = puzzle(run((1 until 64).toList(), PieceRef(12, 1)), SaveData(daily = com.example.idelblock.meta.DailyState(freeRescueDay = today())))
        // The stand-in SDK starts on its own thread, then loads the ad on the UI thread.
        repeat(100) { if (!host.vm.adRescueUsed && !host.has("Video ansehen")) { Thread.sleep(20); host.idle() } }
        host.click("Video ansehen")
        assertFalse(host.vm.gameOver)
        assertTrue(host.vm.adRescueUsed)
        assertFalse(host.has("Video ansehen"))
        // startNewRun is called on the view model directly, and idle lets the UI catch up before
        // the flag is read.
        host.vm.startNewRun()
        host.idle()
        assertFalse(host.vm.adRescueUsed)
    }

    @Test
    fun aNewRunFromGameOverClearsTheBoard() {
        val host = puzzle(run((1 until 64).toList(), PieceRef(12, 1)))
        host.click("Neue Runde")
        assertFalse(host.vm.gameOver)
        assertTrue(host.vm.board.isClear)
        assertFalse(host.has("Kein Platz mehr!"))
    }

    @Test
    fun theLookAheadShowsOnceTheWatchtowerIsBuilt() {
        // Without a watchtower the next tray stays hidden; level 1 of it is enough to show it.
        assertFalse(puzzle(run(emptyList(), single)).has("Als Nächstes"))
        val host = puzzle(run(emptyList(), single), SaveData(city = CityState(mapOf(BuildingId.WATCHTOWER to 1))))
        assertTrue(host.has("Als Nächstes"))
    }
}
