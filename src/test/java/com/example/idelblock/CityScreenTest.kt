/*
 * Opens the Stadt tab through a real click and a settle, then checks what the screen shows and
 * what the view model holds. NATIVE graphics mode gives the drawn bitmap real pixels, so the
 * building scenes can be sampled.
 */
package com.example.idelblock

import androidx.compose.ui.semantics.SemanticsProperties
import com.example.idelblock.data.SaveData
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.Buildings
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
class CityScreenTest {
    /**
     * Each test starts from a save holding only the given resources, already on the Stadt tab.
     */
    private fun city(resources: Resources) = AppHost(settled(SaveData(resources = resources))).apply {
        click("Stadt")
        settle()
    }

    @Test
    fun theStadtTabShowsEveryBuildingWithItsDrawnScene() {
        val host = city(Resources())
        // Building titles appear in upper case, as the icon followed by the name.
        for (def in Buildings.all) assertTrue(def.name, host.has("${def.icon} ${def.name}".uppercase()))
        val shot = host.bitmap()
        host.snapshot("city")
        // The first scene, under the sawmill's title, is a drawing of many colours, not a blank box.
        val title = host.node("SÄGEWERK").boundsInRoot
        val colours = HashSet<Int>()
        // Samples every sixth pixel across the full width, in a band from 40 to 300 px below the
        // sawmill title.
        for (x in 0 until shot.width step 6) for (y in title.bottom.toInt() + 40 until title.bottom.toInt() + 300 step 6) colours += shot.getPixel(x, y)
        assertTrue("${colours.size} colours", colours.size > 50)
    }

    @Test
    fun theSawmillIsBuiltWithEnoughWood() {
        val host = city(Resources(wood = 40.0))
        // The Stadt tab's badge counts the affordable upgrades.
        assertEquals(1, host.vm.affordableUpgrades())
        host.clickBeside("SÄGEWERK", "Bauen")
        assertEquals(1, host.vm.city.level(BuildingId.SAWMILL))
        // 40 − 11 means the first level costs 29 wood.
        assertEquals(11.0, host.vm.resources.wood, 1e-9)
        assertTrue(host.has("Stufe 1 / 30"))
        // The next level costs 37 wood: nothing is affordable, so the badge is gone.
        assertEquals(0, host.vm.affordableUpgrades())
    }

    @Test
    fun aLockedBuildingShowsItsRequirementAndCannotBeBuilt() {
        // There are plenty of resources, so only the sawmill requirement can block the quarry.
        val host = city(Resources(wood = 10_000.0, stone = 10_000.0))
        assertTrue(host.has("Benötigt Sägewerk Stufe 3"))
        val button = host.beside("STEINBRUCH") { it.text() == "Bauen" }
        assertTrue(SemanticsProperties.Disabled in button.config)
        assertFalse(host.vm.upgrade(BuildingId.QUARRY))
    }

    @Test
    fun anUnaffordableUpgradeIsRefusedAndChangesNothing() {
        // 28 wood is one short of the 29 that the first sawmill level costs.
        val vm = city(Resources(wood = 28.0)).vm
        assertFalse(vm.upgrade(BuildingId.SAWMILL))
        assertEquals(0, vm.city.level(BuildingId.SAWMILL))
        assertEquals(28.0, vm.resources.wood, 1e-9)
    }
}
