/*
 * Shared Compose building blocks for the game screens, with every color taken from the theme
 * palette. SectionCard, RowDivider, ProgressTrack and ActionButton are standalone styling pieces.
 * ResourceBar goes through each ResourceType entry. For each one it reads the stored amount from
 * Resources and the cap and per-second rate from CityState, then passes them to the private
 * ResourceChip. The chip turns amount over cap into a clamped fill fraction and animates it. It
 * picks its status text and colors from whether production is positive and storage is full.
 */
package com.example.idelblock.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.ResourceType
import com.example.idelblock.meta.Resources
import com.example.idelblock.meta.formatAmount
import com.example.idelblock.meta.formatRate
import com.example.idelblock.ui.theme.palette

/** Reusable styled card with a small uppercase label. */
@Composable
fun SectionCard(
    title: String,
    subtitle: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val p = palette
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(p.panel)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        // The title column takes weight 1f, so it absorbs the leftover width and pushes the
        // optional trailing slot to the right edge of the header.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title.uppercase(),
                    color = p.textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.4.sp,
                )
                if (subtitle != null) {
                    Text(subtitle, color = p.textMuted, fontSize = 10.sp)
                }
            }
            // Trailing content is called inside the header row, so it is centered vertically
            // against the title and subtitle.
            if (trailing != null) trailing()
        }
        // The fixed 8dp gap separates the header from the content whether or not a subtitle is
        // shown.
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/**
 * Padding is applied before height, so the divider occupies 9dp in total: a 1dp line with 4dp
 * above and below. The track color at 45% alpha makes it fainter than progress tracks.
 */
@Composable
fun RowDivider() {
    val p = palette
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .height(1.dp)
            .background(p.track.copy(alpha = 0.45f)),
    )
}

/** Rounded progress track. */
@Composable
fun ProgressTrack(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 6.dp,
    color: Color = palette.accent,
) {
    val p = palette
    // The corner radius is half the height, so the ends are fully round; for example, the default
    // 6dp height gives a 3dp radius.
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(height / 2))
            .background(p.track),
    ) {
        // The inner bar width is that fraction of the track. coerceIn maps out-of-range values
        // such as 1.3 to a full bar and -0.2 to an empty one, so the bar never overflows the
        // track.
        Box(
            Modifier
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .height(height)
                .background(color),
        )
    }
}

/** Small themed action button. */
@Composable
fun ActionButton(
    label: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    accent: Color? = null,
    onClick: () -> Unit,
) {
    val p = palette
    // The accent only replaces the default upgrade color while the button is enabled; a disabled
    // button always uses disabledSurface.
    val face = accent ?: p.upgrade
    // Clip comes before background so the fill is rounded. Clickable comes before padding so the
    // whole 34dp box is the tap target. With enabled false, clickable ignores taps.
    Box(
        modifier = modifier
            .height(34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (enabled) face else p.disabledSurface)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (enabled) Color.White else p.textDisabled,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

/** Compact resource bar: icon + amount + rate each, with storage fill. */
@Composable
fun ResourceBar(
    resources: Resources,
    city: CityState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip is drawn per ResourceType entry, in declaration order, and each has weight 1f
        // so all chips share the width equally.
        ResourceType.entries.forEach { type ->
            ResourceChip(
                type = type,
                amount = resources[type],
                cap = city.capFor(type),
                perSec = city.ratePerSec(type),
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun ResourceChip(
    type: ResourceType,
    amount: Double,
    cap: Double,
    perSec: Double,
    modifier: Modifier = Modifier,
) {
    val p = palette
    // A cap of zero or less gives 0. For example, amount 150 with cap 200 gives 0.75, and amount
    // 250 with cap 200 clamps to 1.
    val fill = if (cap > 0) (amount / cap).toFloat().coerceIn(0f, 1f) else 0f
    // The drawn bar eases toward a new fill value instead of jumping to it.
    val animFill by animateFloatAsState(fill, label = "storage")
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(p.panel)
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(type.icon, fontSize = 14.sp)
            Text(
                "  " + formatAmount(amount),
                color = p.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
        }
        // Full needs a positive cap, so a chip with cap 0 never reports full storage.
        val full = cap > 0 && amount >= cap
        Text(
            text = when {
                // The full check must come first. Otherwise a full store with positive production
                // would still show its rate. When perSec is zero or negative, the third branch
                // applies even if storage is full.
                perSec > 0 && full -> "Lager voll"
                perSec > 0 -> "+${formatRate(perSec)}/s"
                else -> "keine Produktion"
            },
            color = when {
                perSec > 0 && full -> p.danger
                perSec > 0 -> p.green
                else -> p.textDisabled
            },
            fontSize = 10.sp,
            maxLines = 1,
        )
        Box(
            Modifier
                .fillMaxWidth()
                .padding(top = 3.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(p.track),
        ) {
            // The color uses the unanimated fill, so it switches to danger as soon as storage
            // reaches the cap, while the width is still animating.
            Box(
                Modifier
                    .fillMaxWidth(animFill)
                    .height(3.dp)
                    .background(if (fill >= 1f) p.danger else p.accent),
            )
        }
    }
}
