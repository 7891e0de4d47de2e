package com.example.idelblock.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect

/** Overlapping wooden shingles, clipped to [path]. */
private fun DrawScope.shingledRoof(path: Path, bounds: Rect, light: Color, dark: Color, rows: Int) {
    clipPath(path) {
        drawRect(vGrad(light, dark, bounds.top, bounds.bottom), bounds.topLeft, bounds.size)
        val h = bounds.height / rows
        val cols = 8
        val w = bounds.width / cols
        for (r in 0 until rows) {
            val y = bounds.top + r * h
            val off = if (r % 2 == 0) 0f else w / 2f
            // Columns run from -1 to cols so that rows shifted by half a shingle still reach both
            // edges. With cols = 8, the lines span left - w/2 to right + w/2, and the clip trims
            // the overhang.
            for (c in -1..cols) {
                val x = bounds.left + off + c * w
                // Joints stop at 82% of the row height, where the lip shadow covering the last 18%
                // begins.
                drawLine(
                    dark.copy(alpha = 0.55f),
                    Offset(x, y),
                    Offset(x, y + h * 0.82f),
                    strokeWidth = bounds.width * 0.006f,
                )
            }
            // Shingle lip shadow + highlight.
            drawRect(
                dark.copy(alpha = 0.5f),
                Offset(bounds.left, y + h * 0.82f),
                Size(bounds.width, h * 0.18f),
            )
            drawRect(
                Color.White.copy(alpha = 0.10f),
                Offset(bounds.left, y),
                Size(bounds.width, h * 0.12f),
            )
        }
    }
}

/** Dressed stone courses, clipped to [path]. */
private fun DrawScope.stoneCourses(
    path: Path, bounds: Rect, light: Color, dark: Color, rows: Int, cols: Int,
) {
    clipPath(path) { stoneBody(bounds, light, dark, rows, cols) }
}

private fun DrawScope.stoneCoursesRect(
    bounds: Rect, light: Color, dark: Color, rows: Int, cols: Int,
) {
    clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom) {
        stoneBody(bounds, light, dark, rows, cols)
    }
}

/**
 * rows and cols must be positive. Zero cols makes w infinite and the joint positions NaN.
 */
private fun DrawScope.stoneBody(bounds: Rect, light: Color, dark: Color, rows: Int, cols: Int) {
    drawRect(vGrad(light, dark, bounds.top, bounds.bottom), bounds.topLeft, bounds.size)
    val h = bounds.height / rows
    val w = bounds.width / cols
    val line = bounds.width * 0.008f
    for (r in 0 until rows) {
        val y = bounds.top + r * h
        // Horizontal joint with a highlight just below it for depth.
        drawLine(dark.copy(alpha = 0.85f), Offset(bounds.left, y), Offset(bounds.right, y),
            strokeWidth = line)
        // The highlight sits one stroke width below the joint so the two lines don't overlap.
        drawLine(Color.White.copy(alpha = 0.12f),
            Offset(bounds.left, y + line), Offset(bounds.right, y + line),
            strokeWidth = line * 0.8f)
        // Staggered vertical joints (brick bond).
        val off = if (r % 2 == 0) 0f else w / 2f
        // Columns run from -1 to cols so that odd rows shifted by w/2 still have joints at both
        // edges. The clip removes the overhang.
        for (c in -1..cols) {
            val x = bounds.left + off + c * w
            drawLine(dark.copy(alpha = 0.65f), Offset(x, y), Offset(x, y + h),
                strokeWidth = line)
        }
    }
}

/** A leaded window: dark frame, glowing (or dim) panes, glass streak, cross.
 *  [mullions] false draws a plain window without the cross. */
private fun DrawScope.window(
    topLeft: Offset, size: Size, frame: Color, lit: Boolean, mullions: Boolean = true,
) {
    // With width 50, the bevel is 6 and the corner radius 3.6, leaving a 38-wide pane. The height
    // must be at least 0.24 × width, or the pane size goes negative.
    val bevel = size.width * 0.12f
    val r = CornerRadius(bevel * 0.6f, bevel * 0.6f)
    drawRoundRect(frame, topLeft, size, r)
    val inner = Rect(topLeft + Offset(bevel, bevel),
        Size(size.width - bevel * 2, size.height - bevel * 2))
    val pane = if (lit) vGrad(Art.warmLight, Art.flame.copy(alpha = 0.9f), inner.top, inner.bottom)
    else vGrad(Art.glass, Art.glassDeep, inner.top, inner.bottom)
    drawRect(pane, inner.topLeft, inner.size)
    // Glass streak (parallelogram highlight).
    val streak = Path().apply {
        moveTo(inner.left, inner.bottom)
        lineTo(inner.left + (inner.right - inner.left) * 0.45f, inner.top)
        lineTo(inner.left + (inner.right - inner.left) * 0.72f, inner.top)
        lineTo(inner.left + (inner.right - inner.left) * 0.27f, inner.bottom)
        close()
    }
    clipRect(inner.left, inner.top, inner.right, inner.bottom) {
        drawPath(streak, Color.White.copy(alpha = 0.22f))
    }
    if (mullions) {
        val cx = inner.center.x
        val cy = inner.center.y
        drawLine(frame, Offset(cx, inner.top), Offset(cx, inner.bottom), strokeWidth = bevel * 0.55f)
        drawLine(frame, Offset(inner.left, cy), Offset(inner.right, cy), strokeWidth = bevel * 0.55f)
    }
    // The glow is drawn last so it lies over the frame and the cross.
    if (lit) glow(inner.center, size.width * 1.6f, Art.warmLight, 0.26f)
}
