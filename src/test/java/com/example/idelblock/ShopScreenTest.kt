/*
 * Tests the shop tab: its six sections, buying the daily deal, pass, supplies, exchanges,
 * cosmetics and crystal packs, and the refusals. Rows are addressed by their label through beside
 * and clickBeside, and results are read from host.vm. One test compares board pixels before and
 * after a skin change.
 */
package com.example.idelblock

import androidx.compose.ui.semantics.SemanticsProperties
import com.example.idelblock.data.PieceRef
import com.example.idelblock.data.RunSnapshot
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BoardTheme
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.ISLAND_PASS_CRYSTALS
import com.example.idelblock.meta.Price
import com.example.idelblock.meta.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopScreenTest {
    /**
     * Opens the shop from the tab bar and lets the screen settle before any lookup.
     */
    private fun shop(save: SaveData) = AppHost(settled(save)).apply {
        click("Shop")
        settle()
    }

    @Test
    fun theShopShowsAllSixParts() {
        val host = shop(SaveData())
        for (part in listOf("ANGEBOT DES TAGES", "INSEL-PASS", "VORRÄTE", "TAUSCH", "KRISTALLE", "KOSMETIK")) assertTrue(part, host.has(part))
    }

    @Test
    fun theDealIsBoughtOnceADayAndThePassShowsActive() {
        val host = shop(SaveData(cosmetics = CosmeticsState(crystals = 300)))
        val deal = host.vm.dealToday
        host.clickBeside(deal.label, "Kaufen")
        // The deal costs deal.crystals and grants deal.grantCrystals back, so from 300 the balance
        // must be 300 - deal.crystals + deal.grantCrystals.
        assertEquals(300 - deal.crystals + deal.grantCrystals, host.vm.cosmetics.crystals)
        // Once bought, the row's button shows the bought-today text and is disabled, and a second
        // buyDailyDeal call returns false.
        assertTrue(SemanticsProperties.Disabled in host.beside(deal.label) { it.text() == "Heute gekauft" }.config)
        assertFalse(host.vm.buyDailyDeal())
        val left = host.vm.cosmetics.crystals
        host.click("Pass kaufen")
        // The pass costs ISLAND_PASS_CRYSTALS, taken from what the deal left.
        assertEquals(left - ISLAND_PASS_CRYSTALS, host.vm.cosmetics.crystals)
        assertTrue(host.has("Pass aktiv"))
    }

    @Test
    fun suppliesAndExchangesAreBoughtFromTheirRows() {
        val host = shop(SaveData(resources = Resources(wood = 900.0, gold = 100.0)))
        host.clickBeside("Hammer · 0 im Vorrat", "Kaufen")
        assertEquals(1, host.vm.boosters.hammer)
        assertTrue(host.has("Hammer · 1 im Vorrat"))
        // 300 wood for 60 stone, once and then for the most.
        host.clickBeside("Holz zu Stein", "1×")
        // 1× takes wood from 900 to 600, the second value to 60 and the third from 100 to 40.
        assertEquals(Resources(600.0, 60.0, 40.0), host.vm.resources)
        host.clickBeside("Holz zu Stein", "2×")
        // 2× runs two more trades: wood 600 to 0, the second value 60 to 180, while the third
        // stays at 40.
        assertEquals(Resources(0.0, 180.0, 40.0), host.vm.resources)
    }

    @Test
    fun aCrystalPackGrantsNothingAndTheShopSaysSo() {
        val host = shop(SaveData())
        // Crystal packs are marked as not set up yet; buying one must leave crystals at 0 and
        // report that payment is not set up.
        assertTrue(host.has("noch nicht eingerichtet"))
        host.click("1,99 €")
        assertEquals(0, host.vm.cosmetics.crystals)
        assertTrue(host.has("Bezahlung ist nicht eingerichtet"))
    }

    @Test
    fun aGoldSkinIsBoughtEquippedAndDrawnOnTheBoard() {
        val run = RunSnapshot(
            boardCells = List(64) { (it % 7) + 1 }.mapIndexed { i, c -> if (i < 56) c else 0 },
            tray = listOf(PieceRef(0, 1)), nextTray = emptyList(), score = 0, combo = 0, hammers = 0, rerolls = 0, rescuesUsed = 0,
        )
        val host = AppHost(settled(SaveData(resources = Resources(gold = 200.0), run = run)))
        fun board() = host.tagged("board").boundsInRoot.let { b ->
            val shot = host.bitmap()
            // One pixel per cell, at its horizontal centre and 30 % down from its top, taken from
            // a fresh bitmap on each call.
            IntArray(64) { shot.getPixel((b.left + (it % 8 + 0.5f) * b.width / 8).toInt(), (b.top + (it / 8 + 0.3f) * b.height / 8).toInt()) }
        }
        val classic = board()
        host.click("Shop")
        host.settle()
        host.clickBeside(BlockSkin.CANDY.label, "Kaufen")
        assertEquals(BlockSkin.CANDY, host.vm.cosmetics.blockSkin)
        // The skin costs 140 gold: 200 - 140 = 60.
        assertEquals(60.0, host.vm.resources.gold, 1e-9)
        assertTrue(host.beside(BlockSkin.CANDY.label) { it.text() == "Angelegt" }.let { SemanticsProperties.Disabled in it.config })
        host.click("Puzzle")
        host.settle()
        val candy = board()
        // More than 40 of the 56 filled cells must change colour, so the new skin is really drawn.
        assertTrue((0 until 56).count { classic[it] != candy[it] } > 40)
    }

    @Test
    fun passItemsAndUnaffordableItemsAreRefused() {
        val host = shop(SaveData(resources = Resources(gold = 100.0)))
        // The first skin priced by the pass; without a pass its buy button is disabled and
        // buyBlockSkin refuses it.
        val passSkin = BlockSkin.entries.first { it.price == Price.Pass }
        assertTrue(SemanticsProperties.Disabled in host.beside(passSkin.label) { it.text() == "Kaufen" }.config)
        assertFalse(host.vm.buyBlockSkin(passSkin))
        // 100 gold cannot pay for SUNSET, so the click leaves it unowned and the gold unspent.
        host.clickBeside(BoardTheme.SUNSET.label, "Kaufen")
        assertFalse(host.vm.cosmetics.owns(BoardTheme.SUNSET))
        assertEquals(100.0, host.vm.resources.gold, 1e-9)
    }
}
