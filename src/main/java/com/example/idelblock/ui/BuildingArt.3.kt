package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.example.idelblock.meta.BuildingSkin
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * p maps fractions of the building area (0..1 on each axis) to canvas offsets. Particle sizes
 * scale from w and h, so the effects keep their shape at any size.
 */
private fun DrawScope.drawSkinParticles(
    p: (Float, Float) -> Offset,
    w: Float, h: Float, t: Float,
    particles: BuildingSkin.Particles,
) {
    when (particles) {
        BuildingSkin.Particles.NONE -> {}

        // Falling snow flakes — white, drifting with gentle sway.
        BuildingSkin.Particles.SNOW -> {
            for (i in 0 until 14) {
                val speed = 0.6f
                // prog stays in [0, 1) only while t is non-negative, because Kotlin's % keeps the
                // sign of t. Adding i * 0.0714 (about 1/14) spaces the 14 flakes evenly through
                // one fall cycle, which repeats every 1/0.6 ≈ 1.67 units of t.
                val prog = (t * speed + i * 0.0714f) % 1f
                // This scatters the columns instead of lining them up in index order. For example,
                // i = 7 gives 0.959 % 0.92 = 0.039, so sx = 0.089.
                val sx = 0.05f + (i * 0.137f) % 0.92f
                val sway = sin((prog + i) * PI.toFloat() * 2f) * 0.035f
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                // i % 3 gives three flake sizes: 0.008, 0.012 and 0.016 of h.
                val r = h * (0.008f + (i % 3) * 0.004f)
                val alpha = 0.75f * (1f - prog * 0.35f)
                drawCircle(Color.White.copy(alpha = alpha), radius = r, center = pos)
            }
        }

        // Blowing sand / dust across the dunes.
        BuildingSkin.Particles.SAND -> {
            for (i in 0 until 12) {
                val prog = (t * 1.8f + i * 0.083f) % 1f
                val sy = 0.18f + (i * 0.0631f) % 0.62f
                // sx runs from -0.05 to 1.05, so streaks enter and leave past the edges.
                val sx = -0.05f + prog * 1.1f
                val pos = p(sx, sy + prog * 0.05f)
                val len = w * 0.06f
                // Short streaks of dust.
                drawOval(
                    color = Color(0xFFE8C98A).copy(alpha = 0.55f * sin(prog * PI.toFloat())),
                    topLeft = pos,
                    size = androidx.compose.ui.geometry.Size(len, h * 0.008f),
                )
            }
        }

        // Glowing fireflies — yellow-green blinking lights.
        BuildingSkin.Particles.FIREFLIES -> {
            for (i in 0 until 7) {
                val rawP = t * 0.45f + i * 0.1428f
                val prog = rawP % 1f
                val fx = 0.12f + i * 0.12f + sin((i * 0.7f + prog) * 2f * PI.toFloat()) * 0.05f
                val fy = 0.25f + sin((prog * 2f + i) * PI.toFloat()) * 0.22f
                // Blinking brightness: wave offset by index.
                val blink = sin((prog * 3f + i) * PI.toFloat())
                // blink spans -1..1, so the raw value runs from -0.3 to 1.0. Clamping holds each
                // firefly fully dark for part of its cycle.
                val brightness = (0.35f + blink * 0.65f).coerceIn(0f, 1f)
                val pos = p(fx, fy)
                // At zero brightness the glow radius and strength are 0, and glow returns early.
                glow(pos, h * 0.055f * brightness, Color(0xFFCFFF7A), 0.65f * brightness)
                drawCircle(Color(0xFFEAFFB0).copy(alpha = brightness), radius = h * 0.010f, center = pos)
            }
        }

        // Drifting pollen / floating particles — slow, pale-yellow motes.
        BuildingSkin.Particles.POLLEN -> {
            for (i in 0 until 9) {
                val prog = (t * 0.35f + i * 0.111f) % 1f
                val px = 0.08f + i * 0.10f + sin((i * 0.6f + prog) * 2f * PI.toFloat()) * 0.045f
                val py = 0.25f + sin((prog * 1.5f + i) * PI.toFloat()) * 0.30f
                val alpha = (0.35f + sin((prog) * PI.toFloat()) * 0.65f).coerceIn(0f, 1f)
                drawCircle(
                    color = Color(0xFFE8F5A0).copy(alpha = alpha * 0.8f),
                    radius = h * (0.006f + (i % 3) * 0.003f),
                    center = p(px, py),
                )
            }
        }

        // Falling cherry-blossom petals.
        BuildingSkin.Particles.PETALS -> {
            for (i in 0 until 11) {
                val prog = (t * 0.5f + i * 0.0909f) % 1f
                val sx = 0.04f + (i * 0.129f) % 0.9f
                val sway = sin((i * 0.4f + prog) * 2f * PI.toFloat()) * 0.07f
                // abs(flip) widens the petal from 0.045w to 0.065w, so it seems to turn as it
                // falls.
                val flip = sin((prog * 3f + i) * PI.toFloat())
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                drawOval(
                    color = Color(0xFFFFD3E4).copy(alpha = 0.85f * (1f - prog * 0.3f)),
                    topLeft = pos,
                    size = androidx.compose.ui.geometry.Size(w * (0.045f + abs(flip) * 0.02f), h * 0.016f),
                )
            }
        }

        // Blowing leaves — autumn orange, red and amber.
        BuildingSkin.Particles.LEAVES -> {
            for (i in 0 until 9) {
                val prog = (t * 0.55f + i * 0.111f) % 1f
                val sx = 0.04f + (i * 0.147f) % 0.88f
                val sway = sin((i * 0.5f + prog) * 2f * PI.toFloat()) * 0.09f
                val leafColors = listOf(Color(0xFFE08A2E), Color(0xFFC24A2A), Color(0xFFE8B44A))
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                drawOval(
                    color = leafColors[i % leafColors.size].copy(alpha = 0.9f * (1f - prog * 0.25f)),
                    topLeft = pos,
                    size = androidx.compose.ui.geometry.Size(w * 0.03f + w * 0.045f * abs(sin((prog * 4f + i) * PI.toFloat())), h * 0.020f),
                )
            }
        }

        // Aurora — slow shimmering ribbon of green/blue light.
        BuildingSkin.Particles.AURORA -> {
            for (band in 0 until 3) {
                // An offset of 0.33 per band keeps the three ribbons out of step.
                val prog = (t * 0.3f + band * 0.33f) % 1f
                val yBase = 0.06f + band * 0.055f + sin(prog * 2f * PI.toFloat()) * 0.02f
                val shimmer = (0.3f + sin(prog * PI.toFloat()) * 0.7f).coerceIn(0f, 1f)
                drawRect(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0xFF7CF0C0).copy(alpha = 0.34f * shimmer),
                            Color(0xFF8AC8FF).copy(alpha = 0.22f * shimmer),
                            Color.Transparent,
                        )
                    ),
                    topLeft = p(0f, yBase),
                    size = androidx.compose.ui.geometry.Size(w, h * 0.055f),
                )
            }
        }

        // Rising embers — hot sparks that fade as they climb.
        BuildingSkin.Particles.EMBERS -> {
            for (i in 0 until 10) {
                val prog = (t * 0.8f + i * 0.1f) % 1f
                val sx = 0.08f + (i * 0.121f) % 0.86f
                val sway = sin((i + prog) * 3f) * 0.02f
                val pos = p(sx + sway, 0.9f - prog * 0.82f)
                // Alpha reaches 0 as an ember nears the top, so jumping back to the bottom is not
                // seen as a pop.
                val alpha = (1f - prog) * 0.85f
                drawCircle(
                    color = Color(0xFFFF9B4A).copy(alpha = alpha),
                    radius = h * (0.006f + (i % 2) * 0.004f),
                    center = pos,
                )
            }
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

private fun vGrad(top: Color, bottom: Color, y0: Float, y1: Float): Brush =
    Brush.verticalGradient(listOf(top, bottom), startY = y0, endY = y1)

private fun hGrad(left: Color, right: Color, x0: Float, x1: Float): Brush =
    Brush.horizontalGradient(listOf(left, right), startX = x0, endX = x1)

/** Soft ellipse shadow under a structure. */
private fun DrawScope.groundShadow(center: Offset, rx: Float, ry: Float, alpha: Float = 0.34f) {
    drawOval(
        brush = Brush.radialGradient(
            colors = listOf(Art.shadow.copy(alpha = alpha), Color.Transparent),
            center = center,
            radius = rx,
        ),
        topLeft = Offset(center.x - rx, center.y - ry),
        size = androidx.compose.ui.geometry.Size(rx * 2f, ry * 2f),
    )
}

/** Radial glow emanating from [center], fading to transparent. */
private fun DrawScope.glow(center: Offset, radius: Float, color: Color, strength: Float = 0.55f) {
    // A radial gradient needs a positive radius. This guard also skips drawing anything that would
    // be fully transparent.
    if (radius <= 0f || strength <= 0f) return
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(color.copy(alpha = strength.coerceIn(0f, 1f)), Color.Transparent),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
    )
}

/** Vertical plank wall — wood boards with seams. */
private fun DrawScope.plankWall(topLeft: Offset, size: Size, light: Color, dark: Color, planks: Int) {
    // The gradient uses the wall's own x range, not the canvas width, so shading follows the wall
    // wherever it is drawn.
    drawRect(brush = hGrad(light, dark, topLeft.x, topLeft.x + size.width), topLeft = topLeft, size = size)
    val seam = size.width * 0.010f
    // This draws planks - 1 inner seams. For example, planks = 4 gives seams at 25%, 50% and 75%.
    // With planks ≤ 1 no seams are drawn and nothing is divided.
    for (i in 1 until planks) {
        val x = topLeft.x + size.width * (i.toFloat() / planks)
        drawLine(dark.copy(alpha = 0.75f), Offset(x, topLeft.y), Offset(x, topLeft.y + size.height), strokeWidth = seam)
        drawLine(Color.White.copy(alpha = 0.18f), Offset(x + seam, topLeft.y), Offset(x + seam, topLeft.y + size.height), strokeWidth = seam * 0.7f)
    }
    // top highlight + bottom shade for volume
    drawRect(Color.White.copy(alpha = 0.12f), topLeft, Size(size.width, size.height * 0.05f))
    // 0.93 + 0.07 puts the shade band flush with the bottom edge.
    drawRect(Art.shadow.copy(alpha = 0.22f), Offset(topLeft.x, topLeft.y + size.height * 0.93f), Size(size.width, size.height * 0.07f))
}
