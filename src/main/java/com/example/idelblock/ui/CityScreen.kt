package com.example.idelblock.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.GameViewModel
import com.example.idelblock.meta.BuildingDef
import com.example.idelblock.meta.Buildings
import com.example.idelblock.meta.Cost
import com.example.idelblock.meta.ResourceType
import com.example.idelblock.meta.Resources
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.meta.formatRate
import com.example.idelblock.ui.theme.palette
import kotlin.math.roundToInt

/** Die Insel: ein Bauplatz je Gebäude, dazu das Lager. */
@Composable
fun CityScreen(vm: GameViewModel, modifier: Modifier = Modifier) {
    val t = palette
    // One 0..1 loop drives every scene, so the buildings move together.
    val phase by rememberInfiniteTransition(label = "city").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(6000, easing = LinearEasing)),
        label = "cityPhase",
    )
    Column(
        modifier = modifier.fillMaxSize().background(t.screen).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Buildings.all.forEach { def -> BuildingCard(vm, def) { phase } }
        StorageCard(vm)
        Spacer(Modifier.height(64.dp))
    }
}

@Composable
private fun BuildingCard(vm: GameViewModel, def: BuildingDef, phase: () -> Float) {
    val t = palette
    val city = vm.city
    val level = city.level(def.id)
    val unlocked = city.isUnlocked(def.id)
    val maxed = city.isMaxed(def.id)
    val cost = city.nextCost(def.id)
    val skin = vm.cosmetics.buildingSkin
    SectionCard(
        title = "${def.icon} ${def.name}",
        subtitle = "Stufe $level / ${def.maxLevel}",
    ) {
        Canvas(Modifier.fillMaxWidth().height(150.dp)) {
            drawBuildingScene(def.id, Rect(0f, 0f, size.width, size.height), t, phase(), unlocked, level, skin)
        }
        Spacer(Modifier.height(8.dp))
        Text(def.tagline, color = t.textSecondary, fontSize = 12.sp)
        Text(
            if (maxed) "Jetzt: ${def.effect(level)} · Höchststufe"
            else "Jetzt: ${if (level > 0) def.effect(level) else "—"} → ${def.effect(level + 1)}",
            color = t.green,
            fontSize = 11.sp,
        )
        city.requirementText(def.id)?.let { Text("🔒 $it", color = t.danger, fontSize = 11.sp) }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (cost != null) CostLine(cost, vm.resources)
            }
            ActionButton(
                label = if (level == 0) "Bauen" else "Ausbauen",
                enabled = unlocked && !maxed && cost != null && vm.resources.canAfford(cost),
            ) { vm.upgrade(def.id) }
        }
    }
}

/** The amounts of a cost; an amount that can't be paid is marked. */
@Composable
internal fun CostLine(cost: Cost, resources: Resources) {
    val t = palette
    cost.asList().forEach { (type, amount) ->
        Text(
            "${type.icon} ${formatAmount(amount)}",
            color = if (resources[type] + 1e-6 >= amount) t.textPrimary else t.danger,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun StorageCard(vm: GameViewModel) {
    val t = palette
    val city = vm.city
    SectionCard(title = "Lager", subtitle = "Produktion läuft bis zum Lagerlimit weiter") {
        ResourceType.entries.forEach { type ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${type.icon} ${type.label}", color = t.textPrimary, fontSize = 12.sp, modifier = Modifier.width(80.dp))
                Column(Modifier.weight(1f)) {
                    ProgressTrack(progress = vm.storageFill(type))
                    Text(
                        "${formatAmount(vm.resources[type])} / ${formatAmount(city.capFor(type))} · ${formatRate(city.ratePerSec(type))}/s",
                        color = t.textMuted,
                        fontSize = 10.sp,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
        }
        RowDivider()
        Text(
            "Offline: bis ${city.offlineCapSeconds / 3600} h · ${(city.offlineEfficiency * 100).roundToInt()} % Ertrag",
            color = t.textSecondary,
            fontSize = 12.sp,
        )
    }
}
