/*
 * Lays out the shop as one scrolling column of six cards that read their figures from the
 * GameViewModel and send each purchase back through its methods. Every button's enabled flag is
 * worked out again from the current crystals, resources or stock on each recomposition, so a card
 * changes as soon as the view model's state does. Only the crystal card keeps state of its own: an
 * error message held with remember, which is lost once the screen leaves composition. All cosmetic
 * rows share one layout, which takes a DrawScope lambda to draw a small preview of each design.
 */
package com.example.idelblock.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.idelblock.GameViewModel
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BoardTheme
import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.BuildingSkin
import com.example.idelblock.meta.CRYSTAL_PACKS
import com.example.idelblock.meta.EXCHANGES
import com.example.idelblock.meta.ISLAND_PASS_CRYSTALS
import com.example.idelblock.meta.Price
import com.example.idelblock.meta.Supply
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.meta.maxTimes
import com.example.idelblock.shop.BillingResult
import com.example.idelblock.shop.BillingStatus
import com.example.idelblock.ui.theme.palette

/** Der Laden: Angebot des Tages, Insel-Pass, Vorräte, Tausch, Kristalle und Kosmetik. */
@Composable
fun ShopScreen(vm: GameViewModel, modifier: Modifier = Modifier) {
    val t = palette
    // The background comes before verticalScroll, so it fills the visible area; the padding comes
    // after it, so it belongs to the scrolled content and moves with it.
    Column(
        modifier = modifier.fillMaxSize().background(t.screen).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        DealCard(vm)
        PassCard(vm)
        SupplyCard(vm)
        ExchangeCard(vm)
        CrystalCard(vm)
        CosmeticsCard(vm)
        // Trailing space so that the last card does not end flush with the bottom of the scroll
        // range.
        Spacer(Modifier.height(64.dp))
    }
}

/**
 * Today's deal, with its normal crystal price struck through beside the discounted one.
 */
@Composable
private fun DealCard(vm: GameViewModel) {
    val t = palette
    val deal = vm.dealToday
    SectionCard(title = "Angebot des Tages", subtitle = "Jeden Tag ein neues Angebot") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(deal.icon, fontSize = 30.sp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(deal.label, color = t.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(deal.description, color = t.textSecondary, fontSize = 11.sp)
                Text(deal.summary(), color = t.green, fontSize = 11.sp)
                Row {
                    Text("💎 ${deal.normalCrystals}", color = t.textMuted, fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
                    Text("  💎 ${deal.crystals}  −${deal.discountPercent} %", color = t.gold, fontSize = 12.sp, fontWeight = FontWeight.Black)
                }
            }
            // The label only tells whether today's deal is still open, while enabled also needs
            // enough crystals. For example, with 40 crystals and a 45-crystal deal, the button
            // still reads Kaufen but stays greyed out; a crystal count equal to the price is
            // enough.
            ActionButton(
                label = if (vm.dealAvailable) "Kaufen" else "Heute gekauft",
                enabled = vm.dealAvailable && vm.cosmetics.crystals >= deal.crystals,
                accent = t.gold,
            ) { vm.buyDailyDeal() }
        }
    }
}

/**
 * Once the pass is owned, only a badge is shown and the buy button disappears.
 */
@Composable
private fun PassCard(vm: GameViewModel) {
    val t = palette
    SectionCard(title = "Insel-Pass", subtitle = "Doppelte Rangbelohnungen, auch für alle bisherigen Ränge") {
        if (vm.progression.passOwned) {
            Text("🎟️ Pass aktiv", color = t.gold, fontSize = 14.sp, fontWeight = FontWeight.Black)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("🎟️ 💎 $ISLAND_PASS_CRYSTALS", color = t.textPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                // The button is enabled at exactly ISLAND_PASS_CRYSTALS crystals, because the
                // check is >=.
                ActionButton("Pass kaufen", enabled = vm.cosmetics.crystals >= ISLAND_PASS_CRYSTALS, accent = t.gold) {
                    vm.buyIslandPass()
                }
            }
        }
    }
}

/**
 * One row per Supply entry, in declaration order. A null from supplyCost is shown as "Lager sind
 * voll" and also disables the button.
 */
@Composable
private fun SupplyCard(vm: GameViewModel) {
    val t = palette
    SectionCard(title = "Vorräte", subtitle = "Werkzeuge für schwierige Runden, bezahlt mit Gold") {
        Supply.entries.forEach { supply ->
            val cost = vm.supplyCost(supply)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(supply.icon, fontSize = 20.sp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        if (supply == Supply.RESTOCK) supply.label else "${supply.label} · ${vm.boosters.get(supply)} im Vorrat",
                        color = t.textPrimary,
                        fontSize = 13.sp,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // CostLine is given the current resources as well as the cost.
                        if (cost != null) CostLine(cost, vm.resources)
                        else Text("Lager sind voll", color = t.textMuted, fontSize = 11.sp)
                    }
                }
                // A null cost and an unaffordable cost both leave the button disabled, so
                // buySupply is never called from here in either case.
                ActionButton("Kaufen", enabled = cost != null && vm.resources.canAfford(cost)) { vm.buySupply(supply) }
            }
            // A divider follows every row, the last one included.
            RowDivider()
        }
    }
}

/**
 * maxTimes says how many times an offer fits into the current resources. One button trades once;
 * the other trades that whole count in one call.
 */
@Composable
private fun ExchangeCard(vm: GameViewModel) {
    val t = palette
    SectionCard(title = "Tausch", subtitle = "Überschüsse in knappe Ressourcen wandeln") {
        EXCHANGES.forEach { offer ->
            val times = offer.maxTimes(vm.resources)
            Text(offer.note, color = t.textPrimary, fontSize = 13.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    CostLine(offer.give, vm.resources)
                    Text("→", color = t.textMuted, fontSize = 12.sp)
                    // An offer may give several resource types; each one gets its own green
                    // amount.
                    offer.get.asList().forEach { (type, amount) ->
                        Text("${type.icon} ${formatAmount(amount)}", color = t.green, fontSize = 12.sp)
                    }
                }
                ActionButton("1×", enabled = times >= 1) { vm.exchange(offer, 1) }
                Spacer(Modifier.width(6.dp))
                // The label shows the count itself, such as "3×". When times is 0, both buttons
                // are disabled and this one reads "0×".
                ActionButton("$times×", enabled = times >= 1) { vm.exchange(offer, times) }
            }
            RowDivider()
        }
    }
}

/**
 * The message is local UI state; it is set only by a tap on a pack.
 */
@Composable
private fun CrystalCard(vm: GameViewModel) {
    val t = palette
    var message by remember { mutableStateOf<String?>(null) }
    SectionCard(title = "Kristalle") {
        // The notice only informs. The pack buttons below stay enabled, so a tap still reaches
        // purchaseCrystals and gets its answer.
        if (vm.billingStatus == BillingStatus.NOT_CONFIGURED) {
            Text("Kristallkäufe sind in dieser Version noch nicht eingerichtet.", color = t.textMuted, fontSize = 11.sp)
            Spacer(Modifier.height(6.dp))
        }
        CRYSTAL_PACKS.forEach { pack ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("💎 ${pack.total} · ${pack.label}", color = t.textPrimary, fontSize = 13.sp)
                    // listOfNotNull drops a missing tag and a zero bonus, so the gold line appears
                    // only when at least one of them exists.
                    val extras = listOfNotNull(pack.tag, if (pack.bonusPercent > 0) "+${pack.bonusPercent} % Bonus" else null)
                    if (extras.isNotEmpty()) Text(extras.joinToString(" · "), color = t.gold, fontSize = 10.sp)
                }
                ActionButton(pack.priceLabel, enabled = true, accent = t.accent) {
                    // A grant clears any earlier message, and NotConfigured replaces it with the
                    // explanation shown at the bottom of the card.
                    message = when (vm.purchaseCrystals(pack)) {
                        is BillingResult.Granted -> null
                        BillingResult.NotConfigured -> "Kauf nicht möglich: Bezahlung ist nicht eingerichtet. Es wurde nichts berechnet."
                    }
                }
            }
            RowDivider()
        }
        // The message is shown once, under all the packs, not beside the pack that was tapped.
        message?.let { Text(it, color = t.danger, fontSize = 12.sp) }
    }
}

/**
 * Three groups of designs: block designs, building designs and boards. Each row gets its own
 * ownership and equipped flags, equip and buy callbacks, and a preview lambda drawn by
 * CosmeticRow.
 */
@Composable
private fun CosmeticsCard(vm: GameViewModel) {
    val t = palette
    val c = vm.cosmetics
    SectionCard(title = "Kosmetik", subtitle = "Gekaufte Designs werden sofort angelegt") {
        Text("Block-Designs", color = t.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        BlockSkin.entries.forEach { skin ->
            CosmeticRow(skin.label, skin.description, skin.price, c.owns(skin), c.blockSkin == skin,
                { vm.equipBlockSkin(skin) }, { vm.buyBlockSkin(skin) }) {
                val colors = blockPalette(skin)
                // Each preview block is a square whose side is the canvas height.
                val cell = size.height
                repeat(3) { i -> drawBlock(Offset(i * cell, 0f), cell, blockColor(i, colors), gloss = t.blockGloss, finish = skin.finish) }
            }
        }
        RowDivider()
        Text("Gebäude-Designs", color = t.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        BuildingSkin.entries.forEach { skin ->
            CosmeticRow(skin.label, skin.description, skin.price, c.owns(skin), c.buildingSkin == skin,
                { vm.equipBuildingSkin(skin) }, { vm.buyBuildingSkin(skin) }) {
                // Every building design is previewed on the sawmill scene, spread over the whole
                // canvas.
                drawBuildingScene(BuildingId.SAWMILL, Rect(0f, 0f, size.width, size.height), t, 0.3f, true, 3, skin)
            }
        }
        RowDivider()
        Text("Spielfelder", color = t.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        BoardTheme.entries.forEach { theme ->
            CosmeticRow(theme.label, theme.description, theme.price, c.owns(theme), c.boardTheme == theme,
                { vm.equipBoardTheme(theme) }, { vm.buyBoardTheme(theme) }) {
                val skin = boardSkinFor(theme, t)
                // Two rows of holes fill the height, so each cell is half of it. On a 36 dp canvas
                // the cells are 18 dp, and three columns span 54 dp of the 72 dp width.
                val cell = size.height / 2f
                drawRoundRect(skin.surface, cornerRadius = CornerRadius(cell * 0.3f))
                for (r in 0 until 2) for (col in 0 until 3) drawHole(Offset(col * cell, r * cell), cell, skin.hole)
                // Only themes with a frame draw one.
                skin.frame?.let { drawBoardFrame(it, cell * 0.3f) }
            }
        }
    }
}

/**
 * One shared row: a preview canvas, the name and description, the price while the design is not
 * yet owned, and a button whose role depends on ownership.
 */
@Composable
private fun CosmeticRow(
    label: String,
    description: String,
    price: Price,
    owned: Boolean,
    equipped: Boolean,
    onEquip: () -> Unit,
    onBuy: () -> Unit,
    preview: DrawScope.() -> Unit,
) {
    val t = palette
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The preview lambda runs as the canvas's onDraw, in a 72 × 36 dp area.
        Canvas(Modifier.size(72.dp, 36.dp), onDraw = preview)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(label, color = t.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(description, color = t.textMuted, fontSize = 10.sp)
            if (!owned) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Every kind of price has its own way of being written. A soft price lists
                    // each resource it asks for.
                    when (price) {
                        Price.Free -> Text("Gratis", color = t.green, fontSize = 11.sp)
                        is Price.Soft -> price.cost.asList().forEach { (type, amount) ->
                            Text("${type.icon} ${formatAmount(amount)}", color = t.textPrimary, fontSize = 11.sp)
                        }
                        is Price.Crystals -> Text("💎 ${price.amount}", color = t.textPrimary, fontSize = 11.sp)
                        Price.Pass -> Text("🎟️ Nur über den Insel-Pass", color = t.gold, fontSize = 11.sp)
                    }
                }
            }
        }
        when {
            // The order matters: equipped wins over owned, and owned wins over buying. The last
            // branch disables Kaufen for pass-only designs, because those can only be had with the
            // Insel-Pass.
            equipped -> ActionButton("Angelegt", enabled = false) {}
            owned -> ActionButton("Anlegen", enabled = true, accent = t.accent, onClick = onEquip)
            else -> ActionButton("Kaufen", enabled = price != Price.Pass, onClick = onBuy)
        }
    }
    // Space below each row, kept outside the Row.
    Spacer(Modifier.height(6.dp))
}
