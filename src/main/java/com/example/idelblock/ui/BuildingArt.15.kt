package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.sin

// Draws the forge: stone body and chimney, the glowing hearth, the flames, the rising embers and the smoke.
private fun DrawScope.drawForge(
    p: (Float, Float) -> Offset, sz: (Float, Float) -> Size, w: Float, h: Float, t: Float,
) {
    val cx = 0.52f
    groundShadow(p(cx, 0.845f), w * 0.30f, h * 0.032f)
    // forge body and chimney
    stoneCoursesRect(Rect(p(0.24f, 0.34f), p(0.82f, 0.85f)), Art.stoneLight, Art.stoneDeep, 6, 4)
    stoneCoursesRect(Rect(p(0.62f, 0.10f), p(0.77f, 0.36f)), Art.stoneLight, Art.stoneDark, 4, 2)
    drawRect(Art.stoneDeep, p(0.59f, 0.070f), sz(0.21f, 0.042f))
    // hearth opening
    val mouth = Path().apply {
        moveTo(p(0.34f, 0.85f).x, p(0.34f, 0.85f).y)
        lineTo(p(0.34f, 0.60f).x, p(0.34f, 0.60f).y)
        cubicTo(p(0.39f, 0.46f).x, p(0.39f, 0.46f).y, p(0.65f, 0.46f).x, p(0.65f, 0.46f).y,
            p(0.70f, 0.60f).x, p(0.70f, 0.60f).y)
        lineTo(p(0.70f, 0.85f).x, p(0.70f, 0.85f).y); close()
    }
    drawPath(mouth, Brush.radialGradient(listOf(Art.flameDeep.copy(alpha = 0.85f), Color(0xFF190A04)),
        center = p(cx, 0.80f), radius = w * 0.28f))
    // heat swings between 0.10 and 1.00 three times per unit of t, so the glow alpha runs from
    // 0.40 to 0.58.
    val heat = sin(t * 6f * PI.toFloat()) * 0.45f + 0.55f
    glow(p(cx, 0.79f), w * 0.30f, Art.flame, 0.38f + heat * 0.2f)
    drawOval(Brush.radialGradient(listOf(Art.emberCore, Art.flameDeep.copy(alpha = 0f)),
        center = p(cx, 0.815f), radius = w * 0.17f), topLeft = p(0.36f, 0.775f), size = sz(0.32f, 0.080f))

    // layered flickering flames
    for (i in 0 until 3) {
        // Each flame is 0.31 of a cycle behind the last so they don't pulse together. Phase stays
        // in [0, 1) only while t is non-negative.
        val phase = (t * 2.2f + i * 0.31f) % 1f
        // The slow swell gives heights from 0.15 to 0.28, with a ±0.02 ripple on top. At phase 0.5
        // that is 0.28 - 0.02 = 0.26.
        val fh = 0.15f + sin(phase * PI.toFloat()) * 0.13f + sin(phase * 7f * PI.toFloat()) * 0.02f
        val fx = 0.42f + i * 0.09f
        val sway = sin((i + phase) * 2f * PI.toFloat()) * 0.012f
        drawFlame(p, fx, 0.81f, fh, sway, Art.flame, Art.flameDeep)
        // Each inner layer is shorter and sways less, and is drawn after the outer one so it sits
        // on top.
        drawFlame(p, fx, 0.81f, fh * 0.62f, sway * 0.7f, Art.flameHot, Art.flame)
        drawFlame(p, fx, 0.81f, fh * 0.30f, sway * 0.4f, Art.emberCore, Art.flameHot)
    }
    // embers rising
    for (i in 0 until 4) {
        val phase = (t * 1.5f + i * 0.25f) % 1f
        val ex = 0.44f + i * 0.05f + sin(phase * 4f * PI.toFloat()) * 0.03f
        // An ember rises 0.30 over one cycle while fading out and shrinking to half its radius.
        val ey = 0.62f - phase * 0.30f
        drawCircle(Art.flameHot.copy(alpha = (1f - phase) * 0.85f), radius = h * 0.009f * (1f - phase * 0.5f),
            center = p(ex, ey))
    }
    // smoke
    for (i in 0 until 4) {
        val phase = (t + i * 0.25f) % 1f
        val sx = 0.695f + phase * 0.10f + sin(phase * 3f) * 0.015f
        // A puff drifts up and right from the chimney cap, growing from h*0.026 to h*0.098 while
        // fading from 0.40.
        val sy = 0.07f - phase * 0.055f
        val sr = h * (0.026f + phase * 0.072f)
        val a = (1f - phase) * 0.40f
        val c = p(sx, sy)
        drawCircle(Art.stoneLight.copy(alpha = a), radius = sr, center = c)
        drawCircle(Art.stoneLight.copy(alpha = a * 0.7f), radius = sr * 0.72f, center = c + Offset(sr * 0.5f, sr * 0.2f))
    }
}

private fun DrawScope.drawFlame(
    p: (Float, Float) -> Offset,
    cx: Float, baseY: Float, rel: Float, sway: Float, colOuter: Color, colInner: Color,
) {
    val flame = Path().apply {
        moveTo(p(cx - 0.035f, baseY).x, p(cx - 0.035f, baseY).y)
        // Sway moves only the upper control points and the tip, so the base stays fixed at cx ±
        // 0.035.
        cubicTo(p(cx - 0.055f, baseY - rel * 0.45f).x, p(cx - 0.055f, baseY - rel * 0.45f).y,
            p(cx + 0.020f + sway, baseY - rel * 0.60f).x, p(cx + 0.020f + sway, baseY - rel * 0.60f).y,
            p(cx + sway, baseY - rel).x, p(cx + sway, baseY - rel).y)
        cubicTo(p(cx + 0.055f + sway, baseY - rel * 0.55f).x, p(cx + 0.055f + sway, baseY - rel * 0.55f).y,
            p(cx + 0.062f, baseY - rel * 0.22f).x, p(cx + 0.062f, baseY - rel * 0.22f).y,
            p(cx + 0.035f, baseY).x, p(cx + 0.035f, baseY).y)
        close()
    }
    // The gradient spans from the tip to the base, so it stretches with the flame height.
    drawPath(flame, vGrad(colInner, colOuter, p(0f, baseY - rel).y, p(0f, baseY).y))
}
