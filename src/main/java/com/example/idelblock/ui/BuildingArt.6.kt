package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import kotlin.math.PI
import kotlin.math.sin

private fun DrawScope.drawSparkle(center: Offset, radius: Float, color: Color) {
    // A zero or negative radius draws nothing.
    if (radius <= 0f) return
    val path = Path().apply {
        moveTo(center.x, center.y - radius)
        cubicTo(center.x + radius * 0.14f, center.y - radius * 0.18f,
            center.x + radius * 0.18f, center.y - radius * 0.14f, center.x + radius, center.y)
        cubicTo(center.x + radius * 0.18f, center.y + radius * 0.14f,
            center.x + radius * 0.14f, center.y + radius * 0.18f, center.x, center.y + radius)
        cubicTo(center.x - radius * 0.14f, center.y + radius * 0.18f,
            center.x - radius * 0.18f, center.y - radius * 0.14f, center.x - radius, center.y)
        cubicTo(center.x - radius * 0.18f, center.y - radius * 0.14f,
            center.x - radius * 0.14f, center.y - radius * 0.18f, center.x, center.y - radius)
        close()
    }
    drawPath(path, color)
}

private fun DrawScope.drawRockWall(p: (Float, Float) -> Offset, s: (Float, Float) -> Size,
                                   w: Float, h: Float, phase: Float, variant: Int) {
    val v = variant % 3
    val profile = when (v) {
        0 -> listOf(0.05f to 0.24f, 0.24f to 0.09f, 0.58f to 0.07f, 0.92f to 0.22f)
        1 -> listOf(0.04f to 0.14f, 0.34f to 0.2f, 0.62f to 0.06f, 0.95f to 0.3f)
        else -> listOf(0.07f to 0.3f, 0.3f to 0.06f, 0.7f to 0.16f, 0.94f to 0.11f)
    }
    // Odd variants mirror the profile horizontally. Combined with variant % 3, six distinct walls
    // repeat every 6 variants.
    val flip = variant % 2 == 1
    val mountain = Path().apply {
        // Start and end share y 0.86, so close() forms a flat base.
        val first = p(0.02f, 0.86f); moveTo(first.x, first.y)
        profile.forEach { pt ->
            val px = if (flip) 1f - pt.first else pt.first
            val pos = p(px, pt.second); lineTo(pos.x, pos.y)
        }
        val last = p(0.98f, 0.86f); lineTo(last.x, last.y)
        close()
    }
    stoneCourses(mountain, Rect(p(0.02f, 0.07f), p(0.98f, 0.86f)),
        Art.stoneLight, Art.stoneDeep, rows = 6, cols = 4)
    // Clipping keeps the shading, highlight and cracks inside the mountain outline. They draw
    // after the stone courses so they sit on top.
    clipPath(mountain) {
        // Затенённая сторона скалы
        val grass = Path().apply {
            val (a, b) = if (flip) 0.02f to 0.36f else 0.64f to 0.98f
            val top0 = p(a + 0.06f, 0.07f); moveTo(top0.x, top0.y)
            val top1 = p(b, 0.22f); lineTo(top1.x, top1.y)
            val low1 = p(b, 0.86f); lineTo(low1.x, low1.y)
            val low0 = p(a, 0.86f); lineTo(low0.x, low0.y)
            close()
        }
        drawPath(grass, Art.shadow.copy(alpha = 0.32f))
        // Светлый блик на грани и трещины
        drawPath(Path().apply {
            val a = if (flip) 0.7f else 0.05f
            val p0 = p(a, 0.24f); moveTo(p0.x, p0.y)
            val p1 = p(a + 0.19f, 0.09f); lineTo(p1.x, p1.y)
            val p2 = p(a + 0.25f, 0.40f); lineTo(p2.x, p2.y)
            val p3 = p(a + 0.03f, 0.48f); lineTo(p3.x, p3.y); close()
        }, Color.White.copy(alpha = 0.10f))
        // The crack offset steps 0, 0.07, 0.14 or 0.21 with variant % 4.
        val shift = (variant % 4) * 0.07f
        listOf(Triple(0.16f + shift, 0.28f, 0.9f), Triple(0.44f - shift * 0.5f, 0.14f, 1.3f),
            Triple(0.30f + shift, 0.56f, 0.7f)).forEach { (x, y, len) ->
            val crack = Path().apply {
                val m0 = p(x, y); moveTo(m0.x, m0.y)
                val m1 = p(x + len * 0.06f, y + 0.10f); lineTo(m1.x, m1.y)
                val m2 = p(x + len * 0.03f, y + 0.22f); lineTo(m2.x, m2.y)
            }
            drawPath(crack, Art.stoneDeep.copy(alpha = 0.8f), style = Stroke(w * 0.012f))
        }
    }
    // Замок, встроенный в скалу
    val ro = 0.53f + (variant % 3) * 0.025f
    val cx = 0.5f
    groundShadow(p(cx, 0.84f), w * 0.17f, h * 0.035f, 0.30f)
    // The shackle's upper half-circle bottoms out at ro - 0.105, so its ends meet the body top at
    // ro - 0.10.
    drawArc(brush = vGrad(Art.metalLight, Art.metalDark, (p(0f, ro - 0.22f)).y, (p(0f, ro)).y),
        startAngle = 180f, sweepAngle = 180f, useCenter = false,
        topLeft = p(cx - 0.105f, ro - 0.21f), size = s(0.21f, 0.21f), style = Stroke(w * 0.042f))
    drawRoundRect(vGrad(Art.goldLight, Art.goldDark, (p(0f, ro - 0.10f)).y, (p(0f, ro + 0.15f)).y),
        topLeft = p(cx - 0.15f, ro - 0.10f), size = s(0.30f, 0.25f), cornerRadius = CornerRadius(w * 0.03f))
    drawRoundRect(Color.White.copy(alpha = 0.32f),
        topLeft = p(cx - 0.12f, ro - 0.07f), size = s(0.24f, 0.045f), cornerRadius = CornerRadius(w * 0.02f))
    drawCircle(Art.ink, h * 0.032f, p(cx, ro + 0.02f))
    drawRect(Art.ink, p(cx - 0.016f, ro + 0.02f), s(0.032f, 0.075f))
    // Each cycle of phase*1.4 shows the shine only in its first half. For example, phase 0.25
    // gives sweep 0.35 and t 0.7, so the band sits at 70% of its 0.30 travel.
    val sweep = (phase * 1.4f) % 1f
    if (sweep < 0.5f) {
        val t = sweep / 0.5f
        // Alpha rises from 0 to a peak of 0.3 at t = 0.5 and back to 0, so the band never pops in
        // or out.
        drawLine(Color.White.copy(alpha = sin(PI.toFloat() * t) * 0.3f),
            p(cx - 0.16f + t * 0.30f, ro - 0.10f), p(cx - 0.11f + t * 0.30f, ro + 0.15f),
            strokeWidth = w * 0.03f)
    }
}
