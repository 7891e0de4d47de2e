package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

private fun DrawScope.metalPlate(
    topLeft: Offset,
    size: Size,
    radius: Float,
    rivets: Int,
) {
    drawRoundRect(
        brush = vGrad(Art.metal, Art.metalDeep, topLeft.y, topLeft.y + size.height),
        topLeft = topLeft,
        size = size,
        cornerRadius = CornerRadius(radius, radius),
    )
    // Inset by half the radius on each side, so the width minus one radius keeps the sheen centred
    // on the plate.
    drawRoundRect(
        color = Art.metalLight.copy(alpha = 0.5f),
        topLeft = topLeft + Offset(radius * 0.5f, radius * 0.5f),
        size = Size(size.width - radius, size.height * 0.18f),
        cornerRadius = CornerRadius(radius * 0.6f, radius * 0.6f),
    )
    // Skips rivets for counts of 0 or 1: with one rivet, i / (rivets - 1f) would be 0 / 0, which
    // is NaN.
    if (rivets > 1) {
        for (i in 0 until rivets) {
            // Spreads rivets evenly from 14% to 86% of the width; with 3 rivets they sit at 0.14,
            // 0.50 and 0.86.
            val cx = topLeft.x + size.width * (0.14f + 0.72f * (i / (rivets - 1f)))
            val cy = topLeft.y + size.height * 0.55f
            drawCircle(
                color = Art.metalLight,
                radius = size.height * 0.06f,
                center = Offset(cx, cy),
            )
            // Drawn after the light circle at half its radius, so each rivet shows as a light rim
            // around a dark core.
            drawCircle(
                color = Art.metalDark,
                radius = size.height * 0.03f,
                center = Offset(cx, cy),
            )
        }
    }
}

// ---------- Tree trunk ----------
private fun DrawScope.log(center: Offset, rx: Float, ry: Float) {
    groundShadow(Offset(center.x, center.y + ry * 1.2f), rx * 1.05f, ry * 0.4f, alpha = 0.22f)
    drawOval(
        brush = vGrad(Art.woodMid, Art.woodDeep, center.y - ry, center.y + ry),
        topLeft = Offset(center.x - rx, center.y - ry),
        size = Size(rx * 2f, ry * 2f),
    )
    // end-ring face
    drawOval(
        color = Art.creamDark,
        topLeft = Offset(center.x - rx * 0.68f, center.y - ry * 0.68f),
        size = Size(rx * 1.36f, ry * 1.36f),
    )
    // Two inner rings inside the 0.68 end face, at 0.48 and 0.28 of the radii.
    for (i in 1 until 3) {
        val f = 0.68f - i * 0.2f
        drawOval(
            color = Art.woodMid.copy(alpha = 0.55f),
            topLeft = Offset(center.x - rx * f, center.y - ry * f),
            size = Size(rx * 2f * f, ry * 2f * f),
            style = Stroke(width = rx * 0.07f),
        )
    }
    // highlight
    drawOval(
        color = Color.White.copy(alpha = 0.16f),
        topLeft = Offset(center.x - rx * 0.85f, center.y - ry * 0.9f),
        size = Size(rx * 1.1f, ry * 0.6f),
    )
}

// ---------- Wooden crate ----------
private fun DrawScope.crate(topLeft: Offset, size: Size) {
    groundShadow(Offset(topLeft.x + size.width / 2f, topLeft.y + size.height * 1.04f), size.width * 0.6f, size.height * 0.14f, alpha = 0.26f)
    drawRect(
        brush = vGrad(Art.woodLight, Art.woodDark, topLeft.y, topLeft.y + size.height),
        topLeft = topLeft,
        size = size,
    )
    // Band thickness is 11% of the width on all four sides, so the side bands do not scale with
    // height.
    val p = size.width * 0.11f
    // bands
    drawRect(Art.woodDark, topLeft, Size(size.width, p))
    drawRect(Art.woodDark, Offset(topLeft.x, topLeft.y + size.height - p), Size(size.width, p))
    drawRect(Art.woodDark, topLeft, Size(p, size.height))
    drawRect(Art.woodDark, Offset(topLeft.x + size.width - p, topLeft.y), Size(p, size.height))
    // cross plank
    drawLine(
        Art.woodDark,
        Offset(topLeft.x + p, topLeft.y + size.height - p),
        Offset(topLeft.x + size.width - p, topLeft.y + p),
        strokeWidth = p * 0.8f,
    )
    // top highlight
    drawRect(
        color = Color.White.copy(alpha = 0.12f),
        topLeft = topLeft,
        size = Size(size.width, size.height * 0.07f),
    )
}
