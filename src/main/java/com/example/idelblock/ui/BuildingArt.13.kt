package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.cos

/* ---------------------------------------------------------------- watchtower */

private fun DrawScope.drawWatchtower(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float, h: Float, t: Float,
) {
    // Ground shadow.
    groundShadow(p(0.55f, 0.845f), w * 0.26f, h * 0.032f)

    // Stone body.
    val body = Path().apply {
        moveTo(p(0.34f, 0.86f).x, p(0.34f, 0.86f).y)
        lineTo(p(0.42f, 0.28f).x, p(0.42f, 0.28f).y)
        lineTo(p(0.68f, 0.28f).x, p(0.68f, 0.28f).y)
        lineTo(p(0.76f, 0.86f).x, p(0.76f, 0.86f).y)
        close()
    }
    stoneCourses(
        body, Rect(p(0.34f, 0.28f), p(0.76f, 0.86f)),
        Art.stoneLight, Art.stoneDark, 8, 3,
    )
    // Cylindrical shading: a horizontal gradient from the lit to the shaded side.
    clipPath(body) {
        // The rect fills the whole bounding box; clipPath trims it to the tapered body.
        drawRect(
            brush = hGrad(Color.White.copy(alpha = 0.14f), Art.shadow.copy(alpha = 0.34f),
                p(0.34f, 0f).x, p(0.76f, 0f).x),
            topLeft = p(0.34f, 0.28f), size = s(0.42f, 0.58f),
        )
    }

    // Crenellations.
    drawRect(
        brush = vGrad(Art.stoneLight, Art.stoneDark, p(0f, 0.21f).y, p(0f, 0.29f).y),
        topLeft = p(0.36f, 0.21f), size = s(0.38f, 0.08f),
    )
    for (i in 0..3) {
        drawRect(
            color = Art.stoneDark,
            topLeft = p(0.39f + i * 0.09f, 0.29f),
            size = s(0.03f, 0.03f),
        )
    }
    // Four merlons from x 0.37 to 0.70 stay inside the 0.36..0.74 band.
    for (i in 0..3) {
        drawRect(
            brush = vGrad(Art.stoneLight, Art.stoneDark, p(0f, 0.13f).y, p(0f, 0.21f).y),
            topLeft = p(0.37f + i * 0.09f, 0.13f),
            size = s(0.06f, 0.08f),
        )
    }

    // Arched window.
    window(p(0.48f, 0.38f), s(0.14f, 0.15f), Art.stoneDeep, true)

    // Door at the base.
    val door = Path().apply {
        moveTo(p(0.47f, 0.86f).x, p(0.47f, 0.86f).y)
        lineTo(p(0.47f, 0.71f).x, p(0.47f, 0.71f).y)
        cubicTo(
            p(0.50f, 0.64f).x, p(0.50f, 0.64f).y,
            p(0.60f, 0.64f).x, p(0.60f, 0.64f).y,
            p(0.63f, 0.71f).x, p(0.63f, 0.71f).y,
        )
        lineTo(p(0.63f, 0.86f).x, p(0.63f, 0.86f).y)
        close()
    }
    drawPath(
        path = door,
        brush = vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.64f).y, p(0f, 0.86f).y),
    )
    // The outline is drawn after the fill so it stays visible on top.
    drawPath(
        path = door,
        color = Art.woodDeep, style = Stroke(w * 0.01f),
    )
    // Door handle.
    drawCircle(Art.gold, h * 0.011f, p(0.60f, 0.78f))

    // Rotating lantern beam.
    val lanternPivot = p(0.55f, 0.17f)
    // Raised-cosine easing: t = 0 gives 0, t = 0.5 gives 1, t = 1 gives 0 again, so the sweep
    // eases at both ends and a t that wraps from 1 to 0 does not jump.
    val sweep = (0.5f - 0.5f * cos(2f * PI.toFloat() * t)) // 0..1
    // Maps sweep 0..1 to -58..20 degrees, so the beam swings back and forth through 78 degrees.
    val angle = -58f + 78f * sweep
    rotate(angle, pivot = lanternPivot) {
        val beam = Path().apply {
            moveTo(lanternPivot.x, lanternPivot.y)
            // The beam is a triangle that reaches 0.66w and spreads ±0.17h at its far end, before
            // rotation.
            lineTo(lanternPivot.x + w * 0.66f, lanternPivot.y - h * 0.17f)
            lineTo(lanternPivot.x + w * 0.66f, lanternPivot.y + h * 0.17f)
            close()
        }
        drawPath(
            path = beam,
            brush = hGrad(
                Art.warmLight.copy(alpha = 0.5f), Color.Transparent,
                lanternPivot.x, lanternPivot.x + w * 0.66f,
            ),
        )
    }
    // Drawn after the rotated beam so the glow and core sit on top of the beam's apex.
    glow(lanternPivot, h * 0.14f, Art.warmLight, 0.65f)
    drawCircle(Art.emberCore, h * 0.03f, lanternPivot)
}
