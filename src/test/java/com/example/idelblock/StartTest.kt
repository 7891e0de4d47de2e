/*
 * Checks that a first start without ad consent shows the title, the top-bar values " 1" and " 0",
 * and all five tabs.
 */
package com.example.idelblock

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainActivityShowsTopBarAndTabs() {
        val host = AppHost(consentGiven = false)
        val texts = host.texts()
        assertTrue(texts.toString(), "Idle Block" in texts && " 1" in texts && " 0" in texts)
        for (tab in listOf("Shop", "Puzzle", "Stadt", "Aufgaben", "Statistik")) assertTrue(tab, host.has(tab))
    }
}
