package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.sin

// ── Tavern: half-timbered house with a swinging sign ──
private fun DrawScope.drawTavern(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float
) {
    // Drawn first so the walls and doors paint over the shadow's upper part.
    groundShadow(p(0.42f, 0.845f), w * 0.30f, h * 0.032f)

    // Walls
    drawRect(
        vGrad(Art.Cream, Art.CreamDark, p(0f, 0.38f).y, p(0f, 0.84f).y),
        topLeft = p(0.16f, 0.38f), size = s(0.54f, 0.46f)
    )
    val beam = w * 0.022f
    // Horizontal beams
    drawRect(Art.WoodDark, p(0.16f, 0.38f), s(0.54f, 0.028f))
    drawRect(Art.WoodDark, p(0.16f, 0.58f), s(0.54f, 0.024f))
    drawRect(Art.WoodDark, p(0.16f, 0.812f), s(0.54f, 0.028f))
    // Vertical beams
    for (bx in listOf(0.16f, 0.420f, 0.678f)) {
        drawRect(Art.WoodDark, p(bx, 0.38f), s(0.022f, 0.46f))
    }
    // Diagonal braces
    drawLine(Art.WoodDark, p(0.19f, 0.575f), p(0.40f, 0.412f), strokeWidth = beam)
    drawLine(Art.WoodDark, p(0.46f, 0.412f), p(0.67f, 0.575f), strokeWidth = beam)

    // Shingled roof
    val roof = Path().apply {
        moveTo(p(0.09f, 0.41f).x, p(0.09f, 0.41f).y)
        lineTo(p(0.43f, 0.140f).x, p(0.43f, 0.140f).y)
        lineTo(p(0.77f, 0.41f).x, p(0.77f, 0.41f).y)
        close()
    }
    // The eaves reach down to 0.41, past the wall top at 0.38, so drawing the roof after the walls
    // hides the top beam's upper edge.
    shingledRoof(roof, Rect(p(0.09f, 0.14f), p(0.77f, 0.41f)), Art.RoofLight, Art.RoofDark, rows = 4)
    drawLine(Art.WoodDeep, p(0.09f, 0.41f), p(0.77f, 0.41f), strokeWidth = w * 0.016f)

    // Heavy doors
    drawRect(
        vGrad(Art.WoodMid, Art.WoodDeep, p(0f, 0.600f).y, p(0f, 0.84f).y),
        topLeft = p(0.34f, 0.600f), size = s(0.17f, 0.240f)
    )
    // Plank lines at 0.34, 0.397 and 0.454 split the 0.17-wide door into three boards.
    repeat(3) { i ->
        drawLine(
            Art.WoodDeep,
            p(0.34f + 0.057f * i, 0.600f), p(0.34f + 0.057f * i, 0.840f),
            strokeWidth = w * 0.008f
        )
    }
    drawRect(Art.MetalDark, p(0.34f, 0.645f), s(0.17f, 0.012f))
    drawCircle(Art.Gold, radius = h * 0.013f, center = p(0.485f, 0.730f))

    // Lit window
    window(p(0.210f, 0.460f), s(0.140f, 0.130f), Art.WoodDeep, lit = true)

    // Hanging lantern
    val flicker = 0.75f + 0.25f * sin(phase * 8f * PI.toFloat())
    drawLine(Art.MetalDeep, p(0.545f, 0.545f), p(0.545f, 0.600f), strokeWidth = w * 0.008f)
    // Flicker runs from 0.5 to 1.0 and cycles four times per sign swing, so the halo alpha stays
    // between 0.225 and 0.45.
    glow(p(0.545f, 0.635f), h * 0.110f, Art.WarmLight, flicker * 0.45f)
    drawRoundRect(Art.MetalDeep, p(0.515f, 0.600f), s(0.060f, 0.072f), CornerRadius(w * 0.008f))
    // Pane alpha follows flicker in full, while the halo behind it uses a weaker share.
    drawRect(Art.WarmLight.copy(alpha = flicker), p(0.524f, 0.612f), s(0.042f, 0.048f))

    // Swinging sign board
    drawRect(
        vGrad(Art.WoodMid, Art.WoodDeep, p(0f, 0.280f).y, p(0f, 0.308f).y),
        topLeft = p(0.700f, 0.280f), size = s(0.200f, 0.028f)
    )
    val pivot = p(0.870f, 0.310f)
    // Swings between -9 and +9 degrees, completing one back-and-forth per whole unit of phase.
    val angle = sin(phase * 2f * PI.toFloat()) * 9f
    // Everything inside rotates about the pivot just below the fixed bracket, so chain, board and
    // mug move as one piece while the bracket stays still.
    withTransform({ rotate(angle, pivot) }) {
        for (i in 0..2) {
            drawCircle(
                Art.MetalDark, radius = h * 0.011f,
                center = p(0.870f, 0.325f + 0.022f * i), style = Stroke(w * 0.006f)
            )
        }
        val sign = Rect(p(0.720f, 0.390f), s(0.290f, 0.210f))
        drawRoundRect(
            vGrad(Art.WoodLight, Art.WoodDark, p(0f, 0.390f).y, p(0f, 0.600f).y),
            sign.topLeft, sign.size, CornerRadius(w * 0.022f)
        )
        drawRoundRect(
            Art.WoodDeep, sign.topLeft, sign.size, CornerRadius(w * 0.022f),
            style = Stroke(w * 0.012f)
        )
        val mug = Rect(p(0.790f, 0.455f), s(0.100f, 0.100f))
        drawRoundRect(
            vGrad(Art.GoldLight, Art.GoldDark, p(0f, 0.455f).y, p(0f, 0.555f).y),
            mug.topLeft, mug.size, CornerRadius(w * 0.012f)
        )
        // Foam starts at 0.435, above the mug top at 0.455, and is drawn after the mug so it
        // overlaps the rim.
        drawRoundRect(Art.Cream, p(0.785f, 0.435f), s(0.110f, 0.032f), CornerRadius(w * 0.014f))
        drawArc(
            Art.GoldDark, startAngle = -70f, sweepAngle = 140f, useCenter = false,
            topLeft = p(0.875f, 0.475f), size = s(0.050f, 0.060f), style = Stroke(w * 0.012f)
        )
    }
}
