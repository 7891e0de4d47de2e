/*
 * Checks single game rules through the view model. Each test starts a fresh AppHost from a settled
 * save shaped for that rule, then compares the resulting numbers with the expected ones. The host
 * goes through the real activity start, so the view model loads the save just as it does when the
 * app launches.
 */
package com.example.idelblock

import com.example.idelblock.data.PieceRef
import com.example.idelblock.data.RunSnapshot
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.CosmeticsState
import com.example.idelblock.meta.DailyState
import com.example.idelblock.meta.Resources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallFormsTest {
    @Test
    fun theSawmillAsksForGoldFromItsThirdLevelOn() {
        // A whole host is built for each level, and nextCost must not be null at these levels.
        fun nextGold(level: Int) = AppHost(settled(SaveData(city = CityState(mapOf(BuildingId.SAWMILL to level)))))
            .vm.city.nextCost(BuildingId.SAWMILL)!!.gold
        // At level 1, the next level still asks for no gold.
        assertEquals(0.0, nextGold(1), 0.0)
        // goldSeed 3 on level goldFromLevel - 1, then growing with the cost factor 1.26.
        assertEquals(3.0, nextGold(2), 0.0)
        assertEquals(4.0, nextGold(3), 0.0)
    }

    @Test
    fun dailyRewardsPayCrystalsOnDayThreeAndABombOnDayFive() {
        // The last claim was yesterday and the streak is one below the day, so this claim counts
        // as the given day.
        fun claimOnDay(day: Int) = AppHost(settled(SaveData(tutorialSeen = true)).copy(
            daily = DailyState(lastClaimedDay = today() - 1, streak = day - 1),
        )).vm.apply { assertTrue(claimDaily()) }
        assertEquals(5, claimOnDay(3).cosmetics.crystals)
        assertEquals(1, claimOnDay(5).boosters.bomb)
    }

    @Test
    fun theDealOfTheDaySellsOnceADay() {
        val vm = AppHost(settled(SaveData(cosmetics = CosmeticsState(crystals = 100)))).vm
        val price = vm.dealToday.crystals
        assertTrue(vm.buyDailyDeal())
        assertFalse(vm.buyDailyDeal())
        assertFalse(vm.dealAvailable)
        // The deal can pay crystals back, so the balance is 100 minus the price plus
        // grantCrystals.
        assertEquals(100 - price + vm.dealToday.grantCrystals, vm.cosmetics.crystals)
    }

    @Test
    fun aSkinPricedInCoinsCostsGold() {
        val vm = AppHost(settled(SaveData(resources = Resources(gold = 200.0)))).vm
        assertTrue(vm.buyBlockSkin(BlockSkin.CANDY))
        // Starting with 200 gold and ending with 60 means CANDY costs 140 gold.
        assertEquals(60.0, vm.resources.gold, 1e-9)
    }

    @Test
    fun anAbsenceLongerThanTheWarehouseCoversShowsTheStorageHint() {
        val threeHours = 3 * 3600_000L
        val host = AppHost(settled(SaveData(city = CityState(mapOf(BuildingId.SAWMILL to 1))))
            .copy(lastSeen = System.currentTimeMillis() - threeHours))
        // One sawmill fills the warehouse before three hours are over, so the report is capped and
        // the dialog gives the storage hint.
        assertTrue(host.vm.offlineReport!!.cappedByStorage)
        assertTrue(host.texts(host.dialog()).any { "länger als dein Lagerhaus" in it })
    }

    @Test
    fun aRestoredRunKeepsItsEmptyTraySlots() {
        // An empty 64-cell board and a tray with an empty middle slot.
        val run = RunSnapshot(
            boardCells = List(64) { 0 }, tray = listOf(PieceRef(0, 1), null, PieceRef(1, 2)), nextTray = emptyList(),
            score = 0, combo = 0, hammers = 0, rerolls = 0, rescuesUsed = 0,
        )
        val tray = AppHost(settled(SaveData(run = run))).vm.tray
        assertEquals(3, tray.size)
        assertNull(tray[1])
        // The third slot, PieceRef(1, 2), comes back with shape id 1.
        assertEquals(1, tray[2]!!.shape.id)
    }
}
