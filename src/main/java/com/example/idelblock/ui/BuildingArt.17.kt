package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.sin

// Draws the academy building: shadow, columns, pediment, steps, an open book
// and sparkles rising from its pages.
private fun DrawScope.drawAcademy(
    pos: (Float, Float) -> Offset,
    extent: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    val cx = 0.52f
    val baseY = 0.845f
    groundShadow(pos(cx, baseY), w * 0.34f, h * 0.030f)
    drawRect(
        vGrad(Art.creamDark, Art.stoneDark,
            pos(0f, 0.42f).y, pos(0f, 0.80f).y),
        pos(0.22f, 0.42f),
        extent(0.60f, 0.38f),
    )
    for (i in 0..3) {
        val x = 0.26f + i * 0.14f
        drawRect(
            hGrad(Art.cream, Art.stoneDark,
                pos(x, 0f).x, pos(x + 0.075f, 0f).x),
            pos(x, 0.46f),
            extent(0.075f, 0.32f),
        )
        for (k in 1..2) {
            drawLine(
                Art.stoneDark.copy(alpha = 0.45f),
                pos(x + k * 0.025f, 0.46f),
                pos(x + k * 0.025f, 0.78f),
                strokeWidth = w * 0.006f,
            )
        }
        // Width 0.099 = 0.075 + 2 × 0.012, so capital and base overhang the shaft equally.
        drawRect(Art.cream,
            pos(x - 0.012f, 0.44f), extent(0.099f, 0.026f))
        drawRect(Art.cream,
            pos(x - 0.012f, 0.766f), extent(0.099f, 0.026f))
    }
    val pediment = Path().apply {
        moveTo(pos(0.14f, 0.45f).x, pos(0.14f, 0.45f).y)
        lineTo(pos(cx, 0.18f).x, pos(cx, 0.18f).y)
        lineTo(pos(0.90f, 0.45f).x, pos(0.90f, 0.45f).y)
        close()
    }
    drawPath(
        pediment,
        vGrad(Art.cream, Art.stoneDark,
            pos(0f, 0.18f).y, pos(0f, 0.45f).y),
    )
    drawPath(
        pediment,
        Art.stoneDeep.copy(alpha = 0.55f),
        style = Stroke(width = w * 0.010f),
    )
    drawCircle(Art.goldLight, h * 0.033f, pos(cx, 0.36f))
    drawCircle(
        Art.goldDark, h * 0.033f,
        pos(cx, 0.36f),
        style = Stroke(width = w * 0.008f),
    )
    // Drawn after the pediment so it covers the pediment's stroked bottom edge.
    drawRect(
        vGrad(Art.cream, Art.stoneDark,
            pos(0f, 0.45f).y, pos(0f, 0.478f).y),
        pos(0.14f, 0.45f),
        extent(0.76f, 0.028f),
    )
    // Each lower step moves left 0.03 and widens 0.06, keeping it centred on cx: 0.18 + 0.68 / 2 =
    // 0.15 + 0.74 / 2 = 0.52.
    for (i in 0..1) {
        drawRect(
            vGrad(Art.cream, Art.stoneDark,
                pos(0f, 0.79f + i * 0.03f).y,
                pos(0f, 0.822f + i * 0.03f).y),
            pos(0.18f - i * 0.03f, 0.79f + i * 0.03f),
            extent(0.68f + i * 0.06f, 0.032f),
        )
    }
    // The pages mirror each other about cx, from 0.52 ± 0.24 to 0.52 ± 0.02; the spine line fills
    // the gap between them.
    val leftPage = Path().apply {
        moveTo(pos(0.28f, 0.80f).x, pos(0.28f, 0.80f).y)
        cubicTo(
            pos(0.38f, 0.735f).x, pos(0.38f, 0.735f).y,
            pos(0.46f, 0.725f).x, pos(0.46f, 0.725f).y,
            pos(0.50f, 0.745f).x, pos(0.50f, 0.745f).y,
        )
        lineTo(pos(0.50f, 0.805f).x, pos(0.50f, 0.805f).y)
        cubicTo(
            pos(0.46f, 0.785f).x, pos(0.46f, 0.785f).y,
            pos(0.38f, 0.795f).x, pos(0.38f, 0.795f).y,
            pos(0.28f, baseY).x, pos(0.28f, baseY).y,
        )
        close()
    }
    val rightPage = Path().apply {
        moveTo(pos(0.76f, 0.80f).x, pos(0.76f, 0.80f).y)
        cubicTo(
            pos(0.66f, 0.735f).x, pos(0.66f, 0.735f).y,
            pos(0.58f, 0.725f).x, pos(0.58f, 0.725f).y,
            pos(0.54f, 0.745f).x, pos(0.54f, 0.745f).y,
        )
        lineTo(pos(0.54f, 0.805f).x, pos(0.54f, 0.805f).y)
        cubicTo(
            pos(0.58f, 0.785f).x, pos(0.58f, 0.785f).y,
            pos(0.66f, 0.795f).x, pos(0.66f, 0.795f).y,
            pos(0.76f, baseY).x, pos(0.76f, baseY).y,
        )
        close()
    }
    drawPath(
        leftPage,
        vGrad(Color.White, Art.creamDark,
            pos(0f, 0.72f).y, pos(0f, 0.85f).y),
    )
    drawPath(
        rightPage,
        vGrad(Color.White, Art.creamDark,
            pos(0f, 0.72f).y, pos(0f, 0.85f).y),
    )
    for (i in 0..2) {
        drawLine(
            Art.stoneDark.copy(alpha = 0.4f),
            pos(0.33f, 0.775f + i * 0.018f),
            pos(0.47f, 0.762f + i * 0.018f),
            strokeWidth = w * 0.006f,
        )
        drawLine(
            Art.stoneDark.copy(alpha = 0.4f),
            pos(0.57f, 0.762f + i * 0.018f),
            pos(0.71f, 0.775f + i * 0.018f),
            strokeWidth = w * 0.006f,
        )
    }
    drawLine(
        Art.woodDark, pos(cx, 0.735f), pos(cx, 0.815f),
        strokeWidth = w * 0.014f,
    )
    for (i in 0..4) {
        // Five sparkles spaced 0.2 apart in the loop. For phase 0.5 and i = 2, rise = 0.45 + 0.4 =
        // 0.85. Rise stays in [0, 1) only for non-negative phase.
        val rise = (phase * 0.9f + i * 0.2f) % 1f
        // Zero at both ends of the rise, so a sparkle fades in and out instead of popping when
        // rise wraps to 0.
        val a = sin(rise * PI.toFloat())
        val x = 0.36f + i * 0.075f +
            sin((rise + i) * 2.4f * PI.toFloat()) * 0.035f
        // Climbs from 0.72 to 0.16 as rise goes from 0 to 1.
        val y = 0.72f - rise * 0.56f
        // i % 3 gives base radii 0.018, 0.026 and 0.034 of h, scaled by 0.5 to 1 with the fade.
        val r = (0.018f + 0.016f * (i % 3) / 2f) *
            h * (0.5f + 0.5f * a)
        glow(pos(x, y), r * 2.6f, Art.glass, 0.36f * a)
        drawSparkle(pos(x, y), r, Art.glass.copy(alpha = a))
    }
}
