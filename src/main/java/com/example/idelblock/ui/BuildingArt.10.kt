package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.sin

// Draws the goldmine: the stone hill, the mine mouth with its wooden frame, the rail,
// the mine cart loaded with gold and the animated gold sparkles.
private fun DrawScope.drawGoldmine(
    pointAt: (Float, Float) -> Offset,
    sizeAt: (Float, Float) -> Size,
    width: Float,
    height: Float,
    phase: Float,
) {
    val mountain = Path().apply {
        moveTo(pointAt(0.26f, 0.86f).x, pointAt(0.26f, 0.86f).y)
        cubicTo(
            pointAt(0.28f, 0.20f).x, pointAt(0.28f, 0.20f).y,
            pointAt(0.92f, 0.20f).x, pointAt(0.92f, 0.20f).y,
            pointAt(1.00f, 0.86f).x, pointAt(1.00f, 0.86f).y
        )
        close()
    }
    stoneCourses(mountain, Rect(pointAt(0.26f, 0.16f), pointAt(1.00f, 0.86f)), Art.stoneLight, Art.stoneDeep, 6, 4)
    // Clipping keeps the shading and the leaf band inside the hill outline, whose top curve sits
    // near 0.37 of the height.
    clipPath(mountain) {
        drawRect(
            hGrad(Color.White.copy(alpha = 0.10f), Art.shadow.copy(alpha = 0.38f), pointAt(0.26f, 0f).x, pointAt(1.0f, 0f).x),
            pointAt(0.26f, 0.16f),
            sizeAt(0.74f, 0.70f)
        )
        val leaf = Path().apply {
            moveTo(pointAt(0.26f, 0.42f).x, pointAt(0.26f, 0.42f).y)
            cubicTo(pointAt(0.34f, 0.20f).x, pointAt(0.34f, 0.20f).y, pointAt(0.86f, 0.20f).x, pointAt(0.86f, 0.20f).y, pointAt(1.0f, 0.44f).x, pointAt(1.0f, 0.44f).y)
            lineTo(pointAt(1.0f, 0.34f).x, pointAt(1.0f, 0.34f).y)
            cubicTo(pointAt(0.86f, 0.13f).x, pointAt(0.86f, 0.13f).y, pointAt(0.34f, 0.13f).x, pointAt(0.34f, 0.13f).y, pointAt(0.26f, 0.33f).x, pointAt(0.26f, 0.33f).y)
            close()
        }
        drawPath(leaf, Art.leafDark)
    }

    val mouth = Path().apply {
        moveTo(pointAt(0.47f, 0.86f).x, pointAt(0.47f, 0.86f).y)
        lineTo(pointAt(0.47f, 0.56f).x, pointAt(0.47f, 0.56f).y)
        cubicTo(pointAt(0.54f, 0.38f).x, pointAt(0.54f, 0.38f).y, pointAt(0.74f, 0.38f).x, pointAt(0.74f, 0.38f).y, pointAt(0.80f, 0.56f).x, pointAt(0.80f, 0.56f).y)
        lineTo(pointAt(0.80f, 0.86f).x, pointAt(0.80f, 0.86f).y)
        close()
    }
    drawPath(mouth, Brush.radialGradient(listOf(Color(0xFF3A2A18), Color(0xFF0B0705)), center = pointAt(0.635f, 0.60f), radius = width * 0.22f))
    // Strength swings between 0.10 and 0.30, two full cycles per unit of phase.
    glow(pointAt(0.635f, 0.62f), width * 0.16f, Art.warmLight, strength = sin(4f * phase * PI.toFloat()) * 0.10f + 0.20f)

    // The posts are drawn after the mouth so they cover its edges at 0.47 and 0.80; the lintel
    // spans both posts.
    drawRect(hGrad(Art.woodLight, Art.woodDeep, pointAt(0.44f, 0f).x, pointAt(0.495f, 0f).x), pointAt(0.44f, 0.52f), sizeAt(0.055f, 0.34f))
    drawRect(hGrad(Art.woodLight, Art.woodDeep, pointAt(0.78f, 0f).x, pointAt(0.835f, 0f).x), pointAt(0.78f, 0.52f), sizeAt(0.055f, 0.34f))
    drawRect(vGrad(Art.woodLight, Art.woodDark, pointAt(0f, 0.47f).y, pointAt(0f, 0.53f).y), pointAt(0.42f, 0.47f), sizeAt(0.43f, 0.06f))
    repeat(4) { index ->
        drawCircle(Art.metalDark, radius = height * 0.011f, center = pointAt(0.46f + index * 0.115f, 0.50f))
    }
    // Seven sleepers end at 0.595, under the rail drawn over them next.
    repeat(7) { index ->
        drawRect(Art.woodDeep, pointAt(0.01f + index * 0.09f, 0.815f), sizeAt(0.045f, 0.026f))
    }
    drawRect(Art.metalDark, pointAt(0f, 0.81f), sizeAt(0.62f, 0.012f))
    drawRect(Art.metalLight.copy(alpha = 0.50f), pointAt(0f, 0.808f), sizeAt(0.62f, 0.004f))

    // Maps sin to 0..1, then scales, so the cart's left edge moves between 0.05 and 0.39 of the
    // width; with its 0.21 width the right edge reaches at most 0.60, inside the 0.62 rail.
    val cartOffset = 0.05f + sin(phase * PI.toFloat() * 2.0f).let { ((it + 1f) / 2f) * 0.34f }
    // Centred at cartOffset + 0.10, about the middle of the 0.21-wide cart.
    groundShadow(pointAt(0.10f + cartOffset, 0.822f), width * 0.13f, height * 0.020f, alpha = 0.35f)
    metalPlate(pointAt(cartOffset, 0.65f), sizeAt(0.21f, 0.14f), radius = width * 0.018f, rivets = 3)
    listOf(Triple(0.05f, 0.645f, 0.030f), Triple(0.11f, 0.632f, 0.038f), Triple(0.16f, 0.648f, 0.026f)).forEach { (dx, dy, r) ->
        val center = pointAt(cartOffset + dx, dy)
        drawCircle(
            Brush.radialGradient(listOf(Art.goldLight, Art.goldDark), center = center - Offset(width * 0.010f, height * 0.010f), radius = height * r * 1.9f),
            radius = height * r,
            center = center
        )
        drawCircle(Color.White.copy(alpha = 0.55f), radius = height * r * 0.26f, center = center - Offset(width * 0.008f, height * 0.012f))
    }
    listOf(0.045f, 0.165f).forEach { dx ->
        val center = pointAt(cartOffset + dx, 0.80f)
        val radius = height * 0.042f
        // Uses the same normalised sine as cartOffset, so the wheels turn through 0..720 degrees
        // in step with the cart and reverse when it reverses.
        rotate(degrees = 720f * ((sin(phase * 2f * PI.toFloat()) + 1f) / 2f), pivot = center) {
            drawCircle(vGrad(Art.metalDark, Art.metalDeep, center.y - radius, center.y + radius), radius, center)
            repeat(4) { i ->
                val angle = i * 45f * PI.toFloat() / 180f
                drawLine(Art.metalLight.copy(alpha = 0.55f), center - Offset(kotlin.math.cos(angle) * radius * 0.8f, kotlin.math.sin(angle) * radius * 0.8f), center + Offset(kotlin.math.cos(angle) * radius * 0.8f, kotlin.math.sin(angle) * radius * 0.8f), strokeWidth = width * 0.008f)
            }
        }
        drawCircle(Art.metalLight, radius = radius * 0.20f, center = center)
    }

    repeat(3) { index ->
        val timeline = ((phase * 1.6f) + index * 0.33f) % 1f
        val twinkle = sin(timeline * PI.toFloat())
        val position = pointAt(0.60f + index * 0.11f, 0.30f + index * 0.06f)
        glow(position, height * 0.07f * twinkle, Art.goldLight, strength = twinkle * 0.5f)
        drawSparkle(position, height * 0.032f * (0.6f + twinkle * 0.4f), Art.goldLight.copy(alpha = twinkle))
    }
}
