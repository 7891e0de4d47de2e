package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/* ---------------- Workshop ---------------- */

private fun DrawScope.drawWorkshop(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    // Shadow
    groundShadow(p(0.68f, 0.845f), w * 0.28f, h * 0.032f)

    // Forge block (right)
    stoneCoursesRect(
        Rect(p(0.46f, 0.34f), p(0.96f, 0.84f)),
        Color(0xFFB4614A),
        Color(0xFF6E3323),
        rows = 8,
        cols = 5,
    )
    val roof = Path().apply {
        moveTo(p(0.41f, 0.37f).x, p(0.41f, 0.37f).y)
        lineTo(p(0.71f, 0.15f).x, p(0.71f, 0.15f).y)
        lineTo(p(1.01f, 0.37f).x, p(1.01f, 0.37f).y)
        close()
    }
    // This rect matches the triangle's extent so the shingle rows span the whole roof.
    shingledRoof(roof, Rect(p(0.41f, 0.15f), p(1.01f, 0.37f)),
        Art.roofLight, Art.roofDark, rows = 3)
    window(p(0.72f, 0.46f), s(0.17f, 0.16f), Art.woodDeep, true)

    // Anvil shape (left of the forge)
    val anvil = Path().apply {
        moveTo(p(0.06f, 0.65f).x, p(0.06f, 0.65f).y)
        lineTo(p(0.34f, 0.65f).x, p(0.34f, 0.65f).y)
        lineTo(p(0.44f, 0.60f).x, p(0.44f, 0.60f).y)
        lineTo(p(0.35f, 0.59f).x, p(0.35f, 0.59f).y)
        lineTo(p(0.33f, 0.555f).x, p(0.33f, 0.555f).y)
        lineTo(p(0.09f, 0.555f).x, p(0.09f, 0.555f).y)
        close()
    }
    drawPath(anvil, vGrad(Art.metal, Art.metalDeep, p(0f, 0.55f).y, p(0f, 0.66f).y))
    drawLine(
        Art.metalLight, p(0.09f, 0.559f), p(0.33f, 0.559f), strokeWidth = h * 0.010f
    )
    // The outline is drawn after the highlight so it covers the line's ends.
    drawPath(anvil, Art.metalDeep, style = Stroke(width = w * 0.008f))
    // Anvil stand
    drawRect(
        vGrad(Art.metal, Art.metalDeep, p(0f, 0.65f).y, p(0f, 0.72f).y),
        topLeft = p(0.16f, 0.65f),
        size = s(0.11f, 0.07f),
    )
    // Anvil block
    drawRect(
        vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.72f).y, p(0f, 0.84f).y),
        topLeft = p(0.10f, 0.72f),
        size = s(0.24f, 0.12f),
    )
    groundShadow(p(0.22f, 0.845f), w * 0.17f, h * 0.025f, alpha = 0.3f)

    // Fire
    val glowPulse = 0.5f + 0.5f * sin(phase * 4f * PI.toFloat())
    // glowPulse runs 0 to 1 twice per phase unit, so alpha stays between 0.32 and 0.54.
    glow(p(0.21f, 0.552f), h * 0.13f, Art.flame, 0.32f + 0.22f * glowPulse)
    drawRoundRect(
        hGrad(Art.flameHot, Art.flameDeep, p(0.15f, 0f).x, p(0.28f, 0f).x),
        topLeft = p(0.15f, 0.534f),
        size = s(0.13f, 0.022f),
        cornerRadius = CornerRadius(w * 0.01f),
    )

    // strike drops from 1 to 0 over the first fifth of the cycle (the blow),
    // then climbs back to 1 over the rest (raising the hammer).
    val cycle = (phase % 1f)
    // Worked numbers: cycle 0.1 gives strike 0.5, cycle 0.2 gives 0, and cycle 0.6 gives 0.5. Both
    // branches meet at 0 at 0.2 and at 1 where the cycle wraps.
    val strike = if (cycle < 0.2f) 1f - (cycle / 0.2f) else (cycle - 0.2f) / 0.8f

    // Hammer, rotated around its grip.
    val pivot = p(0.30f, 0.50f)
    val hang = 6f                        // angle at the moment of impact
    val swing = -78f * strike            // raised by up to 78° between blows
    // The hammer angle runs from 6° at impact to -72° fully raised.
    val angle = hang + swing
    val handleWidth = w * 0.032f
    withTransform({ rotate(angle, pivot) }) {
        drawLine(
            brush = Brush.linearGradient(
                listOf(Art.woodLight, Art.woodDark), pivot, p(0.04f, 0.38f)
            ),
            start = pivot, end = p(0.04f, 0.38f), strokeWidth = handleWidth,
        )
        // Head at the end of the handle
        drawRoundRect(
            vGrad(Art.metalLight, Art.metalDeep, p(0f, 0.29f).y, p(0f, 0.41f).y),
            topLeft = p(-0.02f, 0.29f),
            size = s(0.15f, 0.12f),
            cornerRadius = CornerRadius(w * 0.014f),
        )
        drawRect(
            Color.White.copy(alpha = 0.32f),
            topLeft = p(-0.01f, 0.30f),
            size = s(0.12f, 0.02f),
        )
    }

    // Sparks at the moment of impact
    if (strike < 0.22f) {
        // k rises from 0 to 1 as strike falls from 0.22 to 0. Sparks therefore show just before
        // and after impact and are brightest at it.
        val k = 1f - strike / 0.22f
        val hit = p(0.21f, 0.545f)
        glow(hit, h * 0.20f * k, Art.emberCore, 0.55f * k)
        repeat(7) { i ->
            val ang = (-24f - i * 21f) * PI.toFloat() / 180f
            // The spark lengths cycle through 0.6, 0.8 and 1.0 times 0.42h.
            val len = 0.42f * h * (0.6f + 0.2f * (i % 3))
            val pr = (1f - k)
            val cx = hit.x + cos(ang) * len * pr
            // The pr² term pulls sparks downward faster as they travel, since y grows down the
            // screen.
            val cy = hit.y + sin(ang) * len * pr + pr * pr * h * 0.75f
            drawCircle(
                (if (i % 2 == 0) Art.emberCore else Art.flameHot).copy(alpha = k),
                radius = h * 0.012f * k, center = Offset(cx, cy),
            )
        }
    }
}
