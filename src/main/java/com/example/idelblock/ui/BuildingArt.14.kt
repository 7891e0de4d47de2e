package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath

// ----------------------------------------------------------------------------
// Per-building drawing
// ----------------------------------------------------------------------------

private fun DrawScope.drawMarket(p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, t: Float) {
    groundShadow(p(0.5f, 0.845f), w * 0.38f, h * 0.03f)
    // two poles
    for (x in listOf(0.13f, 0.83f)) {
        drawRect(hGrad(Art.woodLight, Art.woodDeep, p(x, 0f).x, p(x + 0.035f, 0f).x), topLeft = p(x, 0.36f), size = s(0.035f, 0.48f))
    }
    // striped awning (clipped to a sagging arc)
    val shape = Path().apply {
        moveTo(p(0.1f, 0.36f).x, p(0.1f, 0.36f).y)
        cubicTo(p(0.3f, 0.2f).x, p(0.3f, 0.2f).y, p(0.7f, 0.2f).x, p(0.7f, 0.2f).y, p(0.9f, 0.36f).x, p(0.9f, 0.36f).y)
        lineTo(p(0.9f, 0.44f).x, p(0.9f, 0.44f).y)
        cubicTo(p(0.7f, 0.28f).x, p(0.7f, 0.28f).y, p(0.3f, 0.28f).x, p(0.3f, 0.28f).y, p(0.1f, 0.44f).x, p(0.1f, 0.44f).y)
        close()
    }
    // The stripes overhang 0.18 to 0.46 and rely on this clip to take the sagging shape, so they
    // must be drawn inside it.
    clipPath(shape) {
        val n = 7
        for (i in 0 until n) {
            // Seven strips of 0.8/7 exactly span 0.1 to 0.9, matching the awning's ends.
            val x0 = 0.1f + i * (0.8f / n)
            val c = if (i % 2 == 0) Art.roofLight else Art.cream
            val cd = if (i % 2 == 0) Art.roofDark else Art.creamDark
            drawRect(vGrad(c, cd, p(0f, 0.2f).y, p(0f, 0.44f).y), topLeft = p(x0, 0.18f), size = s(0.8f / n, 0.28f))
        }
    }
    // pom-poms along the front edge
    for (i in 0 until 7) {
        val bx = 0.155f + i * 0.114f
        // sin(i*0.9) gives each pom-pom a fixed vertical jitter within ±0.026.
        val by = 0.412f + kotlin.math.sin(i * 0.9f).toFloat() * 0.026f
        drawCircle(if (i % 2 == 0) Art.roof else Art.creamDark, radius = h * 0.024f, center = p(bx, by))
    }
    // counter
    drawRect(vGrad(Art.woodLight, Art.woodDark, p(0f, 0.60f).y, p(0f, 0.66f).y), topLeft = p(0.14f, 0.60f), size = s(0.72f, 0.06f))
    drawRect(vGrad(Art.roof.copy(alpha = 0.9f), Art.roofDark, p(0f, 0.66f).y, p(0f, 0.78f).y), topLeft = p(0.16f, 0.66f), size = s(0.68f, 0.12f))
    // produce and a sack
    val eggSpots = floatArrayOf(0.24f, 0.32f, 0.28f)
    for ((i, ex) in eggSpots.withIndex()) {
        val c = p(ex, if (i == 2) 0.532f else 0.565f)
        val rr = h * 0.040f
        drawCircle(Brush.radialGradient(listOf(Color(0xFFE8564A), Color(0xFF8E2A22)), center = c - Offset(rr * 0.4f, rr * 0.4f), radius = rr * 2f), radius = rr, center = c)
        drawCircle(Color.White.copy(alpha = 0.5f), radius = rr * 0.24f, center = c - Offset(rr * 0.35f, rr * 0.4f))
        drawLine(Art.leafDark, c - Offset(0f, rr * 0.9f), c - Offset(-rr * 0.2f, rr * 1.35f), strokeWidth = w * 0.008f)
    }
    val sack = Path().apply {
        val x = 0.44f; val y = 0.600f
        moveTo(p(x, y).x, p(x, y).y)
        cubicTo(p(0.42f, 0.5f).x, p(0.42f, 0.5f).y, p(0.56f, 0.5f).x, p(0.56f, 0.5f).y, p(0.54f, 0.600f).x, p(0.54f, 0.600f).y)
        close()
    }
    drawPath(sack, vGrad(Art.creamDark, Art.woodDark, p(0f, 0.5f).y, p(0f, 0.60f).y))
    drawLine(Art.woodDeep, p(0.455f, 0.525f), p(0.535f, 0.525f), strokeWidth = w * 0.010f)
    // small crate
    crate(p(0.62f, 0.48f), s(0.17f, 0.12f))
    // floating coin
    val coinProgress = t % 1f
    // Parabola that is 0 at progress 0 and 1 and peaks at 1 at 0.5; for example, progress 0.25
    // gives 0.75.
    val arc = 4f * coinProgress * (1f - coinProgress)
    // The coin rises at most 0.2 above its resting y of 0.585 at the peak of the arc.
    val cy = 0.585f - arc * 0.20f
    val coinC = p(0.72f, cy)
    val r = h * 0.050f
    // |cos(6πp)| reaches zero six times per cycle, so the coin narrows edge-on six times; sq is
    // its width factor from 0 to 1.
    val sq = kotlin.math.abs(kotlin.math.cos(coinProgress * 3f * 2f * Math.PI.toFloat()))
    // drop shadow shrinks as the coin rises
    drawOval(Art.shadow.copy(alpha = 0.30f * (1f - arc * 0.75f)), topLeft = p(0.72f, 0.585f + 0.012f) - Offset(r * (1f - arc * 0.5f), r * 0.24f), size = Size(r * 2f * (1f - arc * 0.5f), r * 0.48f))
    // Near the start and end of the hop arc is almost 0, so the glow is skipped there.
    if (arc > 0.05f) glow(coinC, r * 2.2f, Art.goldLight, arc * 0.24f)
    drawOval(hGrad(Art.goldLight, Art.goldDark, coinC.x - r * sq, coinC.x + r * sq), topLeft = Offset(coinC.x - r * sq, coinC.y - r), size = Size(r * 2f * sq, r * 2f))
    // The inner rim is skipped once the coin is narrower than 0.35 of its face, where it would
    // collapse into a line.
    if (sq > 0.35f) drawOval(Art.goldDark.copy(alpha = 0.7f), topLeft = Offset(coinC.x - r * sq * 0.6f, coinC.y - r * 0.6f), size = Size(1.2f * r * sq, 1.2f * r), style = Stroke(width = w * 0.008f))
}
