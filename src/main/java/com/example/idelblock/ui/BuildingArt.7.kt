package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.sin

// Building art: each building is painted in its lot's box with gradients, soft shapes,
// shading and a clean outline.

// ---- drawing helpers -------------------------------------------------------

// Faint clean outline tracing a polygon.
private fun DrawScope.outlinePoly(u: Float, vararg edges: Float) {
    val path = Path()
    path.moveTo(edges[0] * u, edges[1] * u)
    var i = 2
    // Values are read as x,y pairs, so a trailing unpaired value is ignored; at least one pair is
    // required.
    while (i + 1 < edges.size) { path.lineTo(edges[i] * u, edges[i + 1] * u); i += 2 }
    path.close()
    drawPath(path, Art.frameDeep.copy(alpha = 0.6f), style = Stroke(width = u * 0.012f))
}

private fun DrawScope.cobbleRow(u: Float, y: Float, w: Float) {
    var x = 4f
    while (x < w) {
        // Step is 8 plus a remainder from x and y, so spacing varies between 8 and 13 units but
        // repeats identically every frame; for example, x=4, y=0 gives 524 % 5 = 4, so the step is
        // 12.
        val d = 8f + ((x * 131f + y * 61f) % 5f)
        drawCircle(Art.stoneLight.copy(alpha = 0.5f), u * 0.085f, Offset(x * u, y * u))
        // Darker stone sits slightly right of and below the light one, leaving a thin lit rim.
        drawCircle(Art.stone, u * 0.085f, Offset((x + 0.05f) * u, (y + 0.02f) * u))
        x += d
    }
}

// -- a row of curb segments along the lower part of a building --
private fun DrawScope.drawConnection(dir: Int, u: Float, loopA: Float, px: Float, py: Float, w: Float, h: Float) {
    val a = u * loopA
    val base = px * u + w * u - u * 4f
    val h3 = py * u + h * u * 0.70f
    val top = py * u + h * u * 0.50f
    if (dir != 0) {
        val near = px * u + Lay.BLOCK_SIZE * u * 0.72f
        val len = base - near
        // Curbs run from just past the block to 4 units short of the right edge; runs of 4 units
        // or less draw nothing.
        if (len > u * 4f) {
            val span = (h3 - top).coerceAtLeast(u * 6f)
            // About one curb per 46 units, at least 1 and at most 4; for example, a 100-unit run
            // gives 2 tiles of 50 with 46-unit segments.
            val nCurbs = (len / (u * 46f)).toInt().coerceIn(1, 4)
            repeat(nCurbs) { r ->
                val tile = len / nCurbs
                val xx = near + tile * r
                // A 4-unit gap separates segments, but never shrinks a segment below 4 units.
                val segR = (tile - u * 4f).coerceAtLeast(u * 4f)
                drawRoundRect(Art.wallDeep, androidx.compose.ui.geometry.Offset(xx, h3), Size(segR, a * 0.22f), androidx.compose.ui.geometry.CornerRadius(a * 0.08f))
                // Only dir == 1 drops the inner highlight slightly lower.
                drawRoundRect(Art.wallLight.copy(alpha = 0.6f), androidx.compose.ui.geometry.Offset(xx + u * 4f, h3 + span * 0.10f + if (dir == 1) a * 0.04f else 0f), Size((segR - u * 8f).coerceAtLeast(u * 2f), span * 0.14f), androidx.compose.ui.geometry.CornerRadius(a * 0.04f))
            }
        }
    } else if (base > 0f) {
        val len = base
        val span = (h3 - top).coerceAtLeast(u * 6f)
        // With dir == 0 the row starts at the left edge and is capped at 3 curbs.
        val nCurbs = (len / (u * 46f)).toInt().coerceIn(1, 3)
        repeat(nCurbs) { r ->
            val tile = len / nCurbs
            val xx = tile * r
            val segR = (tile - u * 4f).coerceAtLeast(u * 4f)
            drawRoundRect(Art.wallDeep, androidx.compose.ui.geometry.Offset(xx, h3), Size(segR, a * 0.22f), androidx.compose.ui.geometry.CornerRadius(a * 0.08f))
            drawRoundRect(Art.wallLight.copy(alpha = 0.6f), androidx.compose.ui.geometry.Offset(xx + u * 4f, h3 + span * 0.10f + a * 0.04f), Size((segR - u * 8f).coerceAtLeast(u * 2f), span * 0.14f), androidx.compose.ui.geometry.CornerRadius(a * 0.04f))
        }
    }
}

// a chunky, rounded, outlined pixel tree of the given scale
private fun DrawScope.pixelTree(u: Float, p: (Float, Float) -> Offset, loopS: (Float, Float) -> Size, cx: Float, baseY: Float, scale: Float) {
    val trunk = 0.16f * scale
    // ground shadow
    drawOval(Art.shadow.copy(alpha = 0.18f), p(cx + 0.01f, -0.008f), loopS(0.30f * scale, 0.06f * scale))
    // chunky trunk
    drawRoundRect(Art.frameDeep, p(cx - trunk / 2f, baseY - 0.32f * scale), loopS(trunk, 0.34f * scale), CornerRadius(u * 0.05f))
    drawRoundRect(Art.wood, p(cx - trunk / 2f + 0.04f * scale, baseY - 0.3f * scale), loopS(trunk * 0.5f, 0.3f * scale), CornerRadius(u * 0.04f))
    // a cluster of overlapping leafy circles for a lush, blocky canopy
    val leafyCx = cx + 0.005f
    // Canopy centre sits 0.15 scale above the trunk top at baseY - 0.32 scale.
    val leafyCy = baseY - 0.32f * scale - 0.15f * scale
    drawCircle(Art.grass, 0.22f * scale, p(leafyCx - 0.13f * scale, leafyCy + 0.04f * scale))
    drawCircle(Art.grass, 0.22f * scale, p(leafyCx + 0.13f * scale, leafyCy + 0.04f * scale))
    drawCircle(Art.grass, 0.26f * scale, p(leafyCx + 0.01f, leafyCy - 0.06f * scale))
    // darker shadow under-leaves
    drawCircle(Color(0xFF1B3E30), 0.14f * scale, p(leafyCx + 0.08f * scale, leafyCy + 0.26f * scale))
    // sunny leaves top-left
    drawCircle(Color(0xFFB7C588), 0.12f * scale, p(leafyCx - 0.12f * scale, leafyCy - 0.1f * scale))
    // subtle outline
    drawCircle(Art.frameDeep.copy(alpha = 0.4f), 0.22f * scale, p(leafyCx - 0.13f * scale, leafyCy + 0.04f * scale), style = Stroke(u * 0.008f))
    // Outline radii and centres must match the leaf circles above or the rings drift off them.
    drawCircle(Art.frameDeep.copy(alpha = 0.4f), 0.22f * scale, p(leafyCx + 0.13f * scale, leafyCy + 0.04f * scale), style = Stroke(u * 0.008f))
    drawCircle(Art.frameDeep.copy(alpha = 0.4f), 0.26f * scale, p(leafyCx + 0.01f, leafyCy - 0.06f * scale), style = Stroke(u * 0.008f))
}

// a block with a bright face, a shadowed side and a top highlight — chunky but clean
private fun DrawScope.face(u: Float, x: Float, y: Float, fw: Float, fh: Float, base: Color, hi: Color, lo: Color) {
    drawRect(lo, Offset(x * u, y * u), Size(fw * u, fh * u))
    // The base face is narrower by 7% of the height, so a strip of lo shows on the right as the
    // shaded side; for example, fw=10, fh=20 leaves a 1.4-unit strip.
    drawRect(base, Offset(x * u, y * u), Size((fw - fh * 0.07f) * u, fh * u))
    // Drawn last, so the top highlight covers both the face and the side strip.
    drawRect(hi, Offset(x * u, y * u), Size(fw * u, fh * u * 0.11f))
}

// vertical shading over the whole building so it reads with depth
private fun DrawScope.depth(p: (Float, Float) -> Offset, s: (Float, Float) -> Size) {
    drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.25f))), p(0f, 0.4f), s(1f, 0.6f))
}

// construction site: dashed plot outline, two posts, a flag on a pole and a loaded wheelbarrow
private fun DrawScope.drawConstructionSite(p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, phase: Float) {
    // soft shadow under the plot
    drawOval(vGrad(Art.shadow.copy(alpha = 0.45f), Art.shadow.copy(alpha = 0.12f), p(0f, 0.7f).y, p(0f, 0.86f).y), p(0.2f, 0.7f), s(0.58f, 0.16f))
    // dashed plot outline
    val dash = PathEffect.dashPathEffect(floatArrayOf(w * 0.05f, w * 0.035f), 0f)
    drawRoundRect(Art.cream.copy(alpha = 0.6f), p(0.16f, 0.44f), s(0.66f, 0.4f), CornerRadius(0.03f * w), style = Stroke(width = w * 0.016f, pathEffect = dash))
    // two wooden posts
    for (fx in listOf(0.2f, 0.76f)) {
        groundShadow(p(fx + 0.02f, 0.84f), w * 0.05f, h * 0.016f, 0.3f)
        drawRect(hGrad(Art.woodMid, Art.woodDeep, p(fx, 0f).x, p(fx + 0.035f, 0f).x), p(fx, 0.5f), s(0.035f, 0.34f))
    }
    // flag pole
    groundShadow(p(0.36f, 0.85f), w * 0.05f, h * 0.015f, 0.3f)
    drawRect(hGrad(Art.woodLight, Art.woodDark, p(0.33f, 0f).x, p(0.36f, 0f).x), p(0.33f, 0.22f), s(0.028f, 0.62f))
    // flag waving with the animation phase
    val wave = sin(2f * phase * PI.toFloat()) * 0.03f
    val flag = Path().apply {
        moveTo(p(0.355f, 0.23f).x, p(0.355f, 0.23f).y)
        // Opposite signs on neighbouring control points make the edge ripple instead of shifting
        // as a whole.
        cubicTo(
            p(0.46f, 0.26f + wave).x, p(0.46f, 0.26f + wave).y,
            p(0.52f, 0.32f - wave).x, p(0.52f, 0.32f - wave).y,
            p(0.6f, 0.3f + wave).x, p(0.6f, 0.3f + wave).y
        )
        // Closing through the pole at 0.41 keeps the flag attached along its full height.
        lineTo(p(0.355f, 0.41f).x, p(0.355f, 0.41f).y)
        close()
    }
    // Gradient spans the flag's resting height, 0.23 to 0.41.
    drawPath(flag, vGrad(Art.roofLight, Art.roofDark, p(0f, 0.23f).y, p(0f, 0.41f).y))
    drawPath(flag, Art.roofDark.copy(alpha = 0.6f), style = Stroke(0.008f * w))
    // wheelbarrow (no bob or lift offset)
    val bob = 0f
    val lift = Offset.Zero
    groundShadow(p(0.7f, 0.845f), w * 0.14f, h * 0.025f, 0.28f)
    val barrow = Path().apply {
        moveTo(p(0.58f, 0.64f).x, p(0.58f, 0.64f).y + bob)
        lineTo(p(0.86f, 0.64f).x, p(0.86f, 0.64f).y + bob)
        lineTo(p(0.8f, 0.76f).x, p(0.8f, 0.76f).y + bob)
        lineTo(p(0.62f, 0.76f).x, p(0.62f, 0.76f).y + bob)
        close()
    }
    drawPath(barrow, vGrad(Art.metal, Art.metalDeep, p(0f, 0.64f).y, p(0f, 0.76f).y))
    drawPath(barrow, Art.metalDark, style = Stroke(w * 0.01f))
    // heap of material in the barrow
    val heap = Path().apply {
        // Heap base at 0.645 sits just under the rim at 0.64, so it reads as resting inside the
        // barrow.
        moveTo(p(0.6f, 0.645f).x, p(0.6f, 0.645f).y + bob)
        cubicTo(
            p(0.66f, 0.58f).x, p(0.66f, 0.58f).y + bob,
            p(0.78f, 0.58f).x, p(0.78f, 0.58f).y + bob,
            p(0.84f, 0.645f).x, p(0.84f, 0.645f).y + bob
        )
        close()
    }
    drawPath(heap, vGrad(Art.woodLight, Art.woodMid, p(0f, 0.58f).y, p(0f, 0.65f).y))
    // wheel and handle
    drawCircle(Art.metalDeep, h * 0.045f, p(0.66f, 0.8f) + lift)
    drawCircle(Art.metalLight.copy(alpha = 0.6f), h * 0.016f, p(0.66f, 0.8f) + lift)
    drawLine(Art.woodDark, p(0.84f, 0.66f) + lift, p(0.94f, 0.74f) + lift, w * 0.022f)
}
