/*
 * Covers supplies, reminder alarms and the consent flow on a first start. The reminder tests stop
 * the activity through its controller to trigger planning and start it again to cancel it. They
 * read AlarmManager and NotificationManager through Robolectric shadows.
 */
package com.example.idelblock

import android.app.AlarmManager
import android.app.NotificationManager
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.GameSettings
import com.example.idelblock.meta.Resources
import com.example.idelblock.meta.Supply
import com.example.idelblock.notify.ReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MissingClassesTest {
    @Test
    fun aSupplyTakesItsGoldAndAddsOneToItsStock() {
        val vm = AppHost(settled(SaveData(resources = Resources(gold = 100.0)))).vm
        // The hammer takes its gold. The second purchase is refused, and the stock stays at one.
        assertTrue(vm.buySupply(Supply.HAMMER))
        assertEquals(100.0 - Supply.HAMMER.cost.gold, vm.resources.gold, 1e-9)
        assertEquals(1, vm.boosters.hammer)
        assertFalse(vm.buySupply(Supply.HAMMER))
        assertEquals(1, vm.boosters.hammer)
    }

    @Test
    fun aRestockFillsWoodAndStoneForItsPrice() {
        val vm = AppHost(settled(SaveData(resources = Resources(gold = 100.0)))).vm
        // 600 wood at 0.03 and 360 stone at 0.15 gold.
        assertEquals(72.0, vm.supplyCost(Supply.RESTOCK)!!.gold, 1e-9)
        assertTrue(vm.buySupply(Supply.RESTOCK))
        // 100 − 72 leaves 28 gold.
        assertEquals(Resources(600.0, 360.0, 28.0), vm.resources)
        // Once the stores are full, the restock has no cost and cannot be bought.
        assertNull(vm.supplyCost(Supply.RESTOCK))
        assertFalse(vm.buySupply(Supply.RESTOCK))
    }

    @Test
    fun remindersArePlannedWhileAwayPostedByTheirReceiverAndCancelledOnReturn() {
        val host = AppHost(settled(SaveData(city = CityState(mapOf(BuildingId.SAWMILL to 1)))))
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        // Pausing and stopping the activity is what plans the reminders.
        host.controller.pause().stop()
        // The sawmill fills the store before the two offline hours are over.
        assertEquals(2, alarms.scheduledAlarms.size)
        // The first alarm's intent is handed straight to the receiver, which posts exactly one
        // notification.
        val intent = shadowOf(alarms.scheduledAlarms.first().operation).savedIntent
        ReminderReceiver().onReceive(host.app, intent)
        val posted = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, posted.size)
        // Starting again cancels every planned alarm.
        host.controller.start()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun withRemindersOffNothingIsPlannedAndWithoutProductionOnlyTheStandstill() {
        // With notifications turned off, stopping plans no alarm at all.
        val off = AppHost(settled(SaveData(settings = GameSettings(notificationsEnabled = false))))
        off.controller.pause().stop()
        assertTrue(shadowOf(off.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())

        val idle = AppHost(settled(SaveData()))
        val start = System.currentTimeMillis()
        idle.controller.pause().stop()
        val alarms = shadowOf(idle.app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Without production, only the single standstill reminder is planned.
        assertEquals(1, alarms.size)
        // The warehouse covers two offline hours.
        assertEquals((start + 2 * 3600_000L).toDouble(), alarms.single().triggerAtTime.toDouble(), 5_000.0)
    }

    @Test
    fun onAFirstStartTheConsentNoticeFollowsTheIntroAndARewardedAdIsThenReady() {
        // Consent is not yet given, so the consent notice follows the intro and the first daily
        // dialog.
        val host = AppHost(consentGiven = false)
        host.click("Los geht's")
        host.click("Einsammeln", host.dialog())
        host.click("Verstanden", host.dialog())
        val ads = host.ads
        assertTrue(ads.consentFlowDone)
        assertFalse(ads.noticeVisible)
        // The stand-in SDK starts on its own thread, then loads the ad on the UI thread.
        repeat(100) { if (!ads.rewardedReady) { Thread.sleep(20); host.idle() } }
        assertTrue(ads.rewardedReady)
    }
}
