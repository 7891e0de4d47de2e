package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private fun DrawScope.drawQuarry(
    p: (Float, Float) -> Offset, s: (Float, Float) -> Size,
    w: Float, h: Float, animT: Float
) {
    // rock face
    val face = Path().apply {
        moveTo(p(0.40f, 0.86f).x, p(0.40f, 0.86f).y); lineTo(p(0.44f, 0.56f).x, p(0.44f, 0.56f).y)
        lineTo(p(0.58f, 0.52f).x, p(0.58f, 0.52f).y); lineTo(p(0.60f, 0.30f).x, p(0.60f, 0.30f).y)
        lineTo(p(0.74f, 0.14f).x, p(0.74f, 0.14f).y); lineTo(p(0.98f, 0.24f).x, p(0.98f, 0.24f).y)
        lineTo(p(1.00f, 0.86f).x, p(1.00f, 0.86f).y); close()
    }
    stoneCourses(
        face, Rect(p(0.40f, 0.14f), p(1.00f, 0.86f)),
        Art.stoneLight, Art.stoneDeep, rows = 7, cols = 3
    )
    // Clipping keeps the shading and ledge strips inside the rock outline.
    clipPath(face) {
        drawRect(
            hGrad(Color.Transparent, Art.shadow.copy(alpha = 0.4f), p(0.62f, 0f).x, p(1.00f, 0f).x),
            p(0.40f, 0.14f), s(0.60f, 0.72f)
        )
        // dark strips along the ledges
        drawRect(Art.leafDark, p(0.58f, 0.512f), s(0.17f, 0.018f))
        drawRect(Art.leafDark, p(0.74f, 0.133f), s(0.24f, 0.02f))
    }

    // fallen rocks at the base
    listOf(
        Triple(0.26f, 0.79f, 0.075f),
        Triple(0.36f, 0.83f, 0.05f),
        Triple(0.15f, 0.83f, 0.04f)
    ).forEach { (rx, ry, sz) ->
        groundShadow(Offset(p(rx, ry + sz * 0.9f).x, p(rx, ry + sz * 0.9f).y), w * sz * 1.3f, h * sz * 0.35f, 0.3f)
        val rock = Path().apply {
            moveTo(p(rx - sz, ry + sz * 0.6f).x, p(rx - sz, ry + sz * 0.6f).y)
            lineTo(p(rx - sz * 0.7f, ry - sz * 0.8f).x, p(rx - sz * 0.7f, ry - sz * 0.8f).y)
            lineTo(p(rx + sz * 0.5f, ry - sz).x, p(rx + sz * 0.5f, ry - sz).y)
            lineTo(p(rx + sz, ry + sz * 0.3f).x, p(rx + sz, ry + sz * 0.3f).y)
            lineTo(p(rx + sz * 0.3f, ry + sz * 0.8f).x, p(rx + sz * 0.3f, ry + sz * 0.8f).y)
            close()
        }
        drawPath(
            rock, vGrad(
                Art.stoneLight, Art.stoneDark,
                p(0f, ry - sz).y, p(0f, ry + sz).y
            )
        )
        drawPath(rock, Art.stoneDeep.copy(alpha = 0.7f), style = Stroke(width = w * 0.008f))
    }

    // swinging pick, with dust on each strike
    val loop = animT % 1f
    // Loop 0 to 0.22 is the quick downswing (swing 1 to 0), the strike lands at 0.22, and the
    // remaining 0.78 lifts it back slowly. Example: loop 0.11 and loop 0.61 both give swing 0.5.
    val swing = if (loop < 0.22f) 1f - (loop / 0.22f) else (loop - 0.22f) / 0.78f // 0=strike 1=raised
    val pivot = p(0.22f, 0.74f)
    // Fully raised (swing 1) is -24°, struck (swing 0) is +22°, rotated about the handle end.
    val angle = -24f + (1f - swing) * 46f // strike pose tilts ~+22°
    withTransform({ rotate(angle, pivot) }) {
        val tip = p(0.32f, 0.30f)
        drawLine(Brush.linearGradient(listOf(Art.woodLight, Art.woodDark), pivot, tip), pivot, tip, w * 0.03f)
        val head = Path().apply {
            moveTo(p(0.13f, 0.36f).x, p(0.13f, 0.36f).y); lineTo(p(0.30f, 0.25f).x, p(0.30f, 0.25f).y)
            lineTo(p(0.50f, 0.34f).x, p(0.50f, 0.34f).y); lineTo(p(0.46f, 0.38f).x, p(0.46f, 0.38f).y)
            lineTo(p(0.30f, 0.32f).x, p(0.30f, 0.32f).y); lineTo(p(0.16f, 0.40f).x, p(0.16f, 0.40f).y); close()
        }
        drawPath(head, vGrad(Art.metalLight, Art.metalDark, p(0f, 0.25f).y, p(0f, 0.40f).y))
        drawPath(head, Art.metalDeep, style = Stroke(width = w * 0.008f))
        drawLine(
            Color.White.copy(alpha = 0.5f), p(0.16f, 0.355f), p(0.29f, 0.27f),
            strokeWidth = w * 0.008f
        )
    }

    // impact dust burst at the strike point
    if (swing < 0.3f) {
        // k is 1 at the strike and reaches 0 at swing 0.3, so the dust fades and spreads around
        // both sides of the impact.
        val k = 1f - (swing / 0.3f)
        val hit = p(0.40f, 0.72f)
        repeat(3) { i ->
            drawCircle(
                Art.stoneLight.copy(alpha = 0.3f * k),
                radius = h * (0.05f + 0.09f * (1f - k)) * (1f + i * 0.3f),
                center = hit + Offset(-w * 0.02f * i, -h * 0.05f * (1f - k))
            )
        }
        // Chips fan out at -30° to -134° (upward on screen), and the squared (1-k) term pulls them
        // down by up to 0.22h as they fly.
        repeat(5) { i ->
            val ang = (-30f - i * 26f) * PI.toFloat() / 180f
            val d = h * 0.30f * (1f - k)
            drawCircle(
                Art.stoneDark.copy(alpha = k), radius = h * 0.011f,
                center = Offset(
                    hit.x + cos(ang) * d,
                    hit.y + sin(ang) * d + (1f - k) * (1f - k) * h * 0.22f
                )
            )
        }
    }
}
