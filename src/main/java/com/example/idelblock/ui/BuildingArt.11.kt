package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

// warehouse: corrugated roof + plank walls + crates ---------------------

private fun DrawScope.drawWarehouse(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    // Wall, box, crates and silo all end at y 0.84, so the shadow sits just under them.
    val groundY = 0.845f
    groundShadow(p(0.56f, groundY), w * 0.34f, h * 0.035f)

    plankWall(p(0.26f, 0.38f), s(0.62f, 0.46f), Art.cream, Art.creamDark, 6)

    // corrugated metal roof
    val roof = Path().apply {
        moveTo(p(0.19f, 0.41f).x, p(0.19f, 0.41f).y)
        lineTo(p(0.57f, 0.16f).x, p(0.57f, 0.16f).y)
        lineTo(p(0.95f, 0.41f).x, p(0.95f, 0.41f).y)
        close()
    }
    // Clipping to the triangle gives the gradient and stripes the roof's slanted edges.
    clipPath(roof) {
        drawRect(
            vGrad(Art.metalLight, Art.metalDark, p(0f, 0.16f).y, p(0f, 0.41f).y),
            p(0.19f, 0.16f), s(0.76f, 0.25f),
        )
        // 17 stripes 0.048 apart run x from 0.19 to 0.958, just past the right eave at 0.95; the
        // clip trims the overshoot.
        for (i in 0..16) {
            val x = i * 0.048f + 0.19f
            drawLine(
                if (i % 2 == 0) Art.metalDeep.copy(0.32f) else Color.White.copy(0.2f),
                p(x, 0.16f), p(x, 0.41f), strokeWidth = w * 0.012f,
            )
        }
    }
    // Drawn outside the clip so the eave line's full stroke shows at the roof base.
    drawLine(Art.metalDeep, p(0.19f, 0.41f), p(0.95f, 0.41f), strokeWidth = w * 0.014f)
    drawRect(Art.metalDark, p(0.41f, 0.485f), s(0.32f, 0.02f))

    // main wooden box
    plankWall(p(0.43f, 0.51f), s(0.28f, 0.33f), Art.woodLight, Art.woodDark, 4)
    drawLine(Art.woodDeep, p(0.43f, 0.84f), p(0.71f, 0.51f), strokeWidth = w * 0.018f) // cross brace
    drawLine(Art.woodDeep, p(0.43f, 0.51f), p(0.71f, 0.84f), strokeWidth = w * 0.018f)
    drawRect(Art.metalDeep, p(0.555f, 0.66f), s(0.033f, 0.05f)) // door handle
    drawRect(Art.cream, p(0.77f, 0.55f), s(0.07f, 0.09f))       // window
    for (i in 0..2) drawLine(Art.ink.copy(0.45f), p(0.785f, 0.575f + i * 0.02f), p(0.825f, 0.575f + i * 0.02f), strokeWidth = w * 0.006f)

    // side crate pile
    crate(p(0.02f, 0.66f), s(0.2f, 0.18f))
    // Spans y 0.5 to 0.65, resting on the lower crate, whose top is 0.66.
    crate(p(0.04f, 0.5f), s(0.16f, 0.15f))

    val silo = 0.86f
    groundShadow(p(silo + 0.055f, groundY), w * 0.09f, h * 0.02f, 0.28f)
    drawRoundRect(
        hGrad(Art.woodLight, Art.woodDeep, p(silo, 0f).x, p(silo + 0.12f, 0f).x),
        p(silo, 0.63f), s(0.12f, 0.21f), cornerRadius = CornerRadius(w * 0.02f),
    )
    for (fy in listOf(0.67f, 0.78f)) drawRect(Art.metalDark, p(silo, fy), s(0.12f, 0.016f))
}
