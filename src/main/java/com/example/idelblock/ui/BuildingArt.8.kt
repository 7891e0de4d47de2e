package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** One saw blade: radially shaded disc, 12 teeth and a light ring. */
private fun DrawScope.drawSawBlade(c: Offset, r: Float, alpha: Float) {
    drawCircle(
        Brush.radialGradient(
            listOf(Art.metalLight.copy(alpha = alpha), Art.metalDark.copy(alpha = alpha)),
            c - Offset(r * 0.3f, r * 0.3f), r * 1.7f,
        ),
        radius = r, center = c,
    )
    repeat(12) { t ->
        val a = t * 30f * PI.toFloat() / 180f
        val tooth = Path().apply {
            // Teeth are spaced 30° apart; each spans 0.36 rad, with its tip at 1.2r, and its base
            // sits at 0.96r so it overlaps the disc edge.
            moveTo(c.x + cos(a) * r * 0.96f, c.y + sin(a) * r * 0.96f)
            lineTo(c.x + cos(a + 0.18f) * r * 1.2f, c.y + sin(a + 0.18f) * r * 1.2f)
            lineTo(c.x + cos(a + 0.36f) * r * 0.96f, c.y + sin(a + 0.36f) * r * 0.96f)
            close()
        }
        drawPath(tooth, Art.metal.copy(alpha = alpha))
    }
    drawCircle(Art.metalLight.copy(alpha = alpha * 0.6f), radius = r * 0.7f, center = c,
        style = Stroke(r * 0.06f))
}

/** Sawmill: plank hall under a shingled roof, a log pile and spinning saw blades. */
internal fun DrawScope.drawSawmill(
    p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, phase: Float,
) {
    val base = p(0.58f, 0.845f)
    groundShadow(base, w * 0.30f, h * 0.035f)
    // Low plank hall.
    plankWall(p(0.36f, 0.40f), s(0.46f, 0.44f), Art.woodLight, Art.woodDark, 5)
    drawRect(Art.woodDeep, p(0.36f, 0.40f), s(0.032f, 0.44f))   // corner posts
    drawRect(Art.woodDeep, p(0.79f, 0.40f), s(0.032f, 0.44f))
    // Shingle roof.
    val roof = Path().apply {
        moveTo(p(0.30f, 0.43f).x, p(0.30f, 0.43f).y)
        lineTo(p(0.59f, 0.18f).x, p(0.59f, 0.18f).y)
        lineTo(p(0.88f, 0.43f).x, p(0.88f, 0.43f).y)
        close()
    }
    shingledRoof(roof, Rect(p(0.30f, 0.18f), p(0.88f, 0.43f)), Art.roofLight, Art.roofDark, 4)
    drawLine(Art.roofDark, p(0.30f, 0.43f), p(0.59f, 0.18f), strokeWidth = w * 0.014f)
    drawLine(Art.roofDark, p(0.59f, 0.18f), p(0.88f, 0.43f), strokeWidth = w * 0.014f)
    // Door and knob.
    drawRect(
        vGrad(Art.woodDark, Art.woodDeep, p(0f, 0.60f).y, p(0f, 0.84f).y),
        topLeft = p(0.61f, 0.60f), size = s(0.15f, 0.24f),
    )
    drawCircle(Art.gold, radius = h * 0.012f, center = p(0.635f, 0.72f))
    window(p(0.42f, 0.5f), s(0.13f, 0.13f), Art.woodDeep, lit = true)
    // Log pile.
    log(p(0.10f, 0.79f), w * 0.085f, h * 0.042f)
    log(p(0.21f, 0.79f), w * 0.085f, h * 0.042f)
    log(p(0.155f, 0.715f), w * 0.085f, h * 0.042f)
    // Blade shaft and three blades.
    drawRect(vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.630f).y, p(0f, 0.680f).y),
        topLeft = p(0.12f, 0.630f), size = s(0.30f, 0.05f))
    val hub = p(0.27f, 0.55f)
    val discR = h * 0.135f
    listOf(0.20f, 0.36f, 1f).forEachIndexed { i, alpha ->
        // Two faded copies lag behind the opaque front blade.
        val angle = 360f * phase - (2 - i) * 9f
        withTransform({ rotate(angle, pivot = hub) }, {
            drawSawBlade(hub, discR, alpha)
        })
    }
    // The hub caps are drawn outside the rotation and after the blades, so they stay fixed on top.
    drawCircle(Art.metalDeep, radius = discR * 0.22f, center = hub)
    drawCircle(Art.metalLight, radius = discR * 0.09f, center = hub)
    // Sawdust, drifting down past the shaft.
    repeat(5) { t ->
        val lt = (phase * 2.4f + t * 0.2f) % 1f
        // Launch angles run -52° to -108°, which point upward because screen y grows downward.
        val a = (-52f - t * 14f) * PI.toFloat() / 180f
        // Distance grows from 1.05 to 3.45 disc radii, and lt² adds an accelerating fall; fading
        // to zero alpha at lt = 1 hides the wrap.
        val dist = discR * (1.05f + 2.4f * lt)
        drawCircle(
            Art.cream.copy(alpha = 0.8f * (1f - lt)),
            radius = h * 0.011f * (1f - lt * 0.4f),
            center = Offset(hub.x + cos(a) * dist, hub.y + sin(a) * dist + lt * lt * h * 0.42f),
        )
    }
}
