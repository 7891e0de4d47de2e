package com.example.idelblock.ui

import android.graphics.Paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import com.example.idelblock.meta.BlockFinish
import com.example.idelblock.meta.BlockSkin
import com.example.idelblock.meta.BoardTheme
import com.example.idelblock.ui.theme.GamePalette
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Float copy of PI so the spoke angle math in drawFrost stays in Float and uses the Float
 * overloads of cos and sin.
 */
private const val PI_F = PI.toFloat()

/** The classic skin's palette, the default for [blockColor]. */
val BlockPalette: List<Color> = blockPalette(BlockSkin.CLASSIC)

/** The palette a [BlockSkin] describes, as Compose colours. [BlockPalette] is the classic one. */
fun blockPalette(skin: BlockSkin): List<Color> = skin.colors.map { Color(it) }

/** Colour for the block at [index], wrapping around the [palette]. */
fun blockColor(index: Int, palette: List<Color> = BlockPalette): Color =
  palette[((index % palette.size) + palette.size) % palette.size]

/**
 * Draw one piece cell whose top-left corner is [topLeft] and side length [cell], in the surface style
 * [finish]. Everything is faded by [alpha]; [gloss] sets the strength of the highlight where the finish
 * has one.
 */
fun DrawScope.drawBlock(
  topLeft: Offset,
  cell: Float,
  color: Color,
  alpha: Float = 1f,
  gloss: Float = 0.24f,
  finish: BlockFinish = BlockFinish.GLOSSY,
) {
  // Kotlin requires this when to cover every BlockFinish, so a new finish needs a branch here.
  // NEON, PIXEL, CIRCUIT, LAVA, FELT and GALAXY take no gloss, so the gloss argument has no effect
  // for them.
  when (finish) {
    BlockFinish.GLOSSY  -> drawGlossy(topLeft, cell, color, alpha, gloss)
    BlockFinish.CANDY   -> drawCandy(topLeft, cell, color, alpha, gloss)
    BlockFinish.NEON    -> drawNeon(topLeft, cell, color, alpha)
    BlockFinish.GEM     -> drawGem(topLeft, cell, color, alpha, gloss)
    BlockFinish.WOOD    -> drawWood(topLeft, cell, color, alpha, gloss)
    BlockFinish.PIXEL   -> drawPixel(topLeft, cell, color, alpha)
    BlockFinish.FROST   -> drawFrost(topLeft, cell, color, alpha, gloss)
    BlockFinish.CIRCUIT -> drawCircuit(topLeft, cell, color, alpha)
    BlockFinish.AURORA  -> drawAurora(topLeft, cell, color, alpha, gloss)
    BlockFinish.MARBLE  -> drawMarble(topLeft, cell, color, alpha, gloss)
    BlockFinish.LAVA    -> drawLava(topLeft, cell, color, alpha)
    BlockFinish.AMBER   -> drawAmber(topLeft, cell, color, alpha, gloss)
    BlockFinish.FELT    -> drawFelt(topLeft, cell, color, alpha)
    BlockFinish.MOSAIC  -> drawMosaic(topLeft, cell, color, alpha, gloss)
    BlockFinish.GALAXY  -> drawGalaxy(topLeft, cell, color, alpha)
    BlockFinish.METAL   -> drawMetal(topLeft, cell, color, alpha, gloss)
  }
}

/** The default look: a raised body under a soft square of gloss. */
private fun DrawScope.drawGlossy(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  // Most finishes use a 5% inset on each side, so the body is 90% of the cell. With cell 100 the
  // body is 90 starting 5 in.
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  // With cell 100 the underside spans y 11 to 101 and the top face is 84.6 tall from y 5. That
  // leaves about 16 px of the darker underside showing at the bottom.
  val radius = CornerRadius(cell * 0.22f)
  // Raised darker underside.
  drawRoundRect(
    color = shade(color, 0.55f).copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Lit top face.
  drawRoundRect(
    color = color.copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(body, body * 0.94f),
    cornerRadius = radius,
  )
  // Gloss band across the top.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * gloss),
    topLeft = Offset(topLeft.x + inset * 2.6f, topLeft.y + inset * 2.6f),
    size = Size(body - inset * 5.2f, body * 0.34f),
    cornerRadius = CornerRadius(cell * 0.16f),
  )
}

/**
 * Glossy candy: a rounded lozenge with a bright top-left sheen and a sharp spark.
 */
private fun DrawScope.drawCandy(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.36f)
  // The radial highlight is centred 18% of the cell left and 20% up from here, so it blooms from
  // the upper-left.
  val centre = Offset(topLeft.x + cell / 2f, topLeft.y + cell / 2f)
  // Soft drop shadow underneath.
  drawRoundRect(
    color = shade(color, 0.62f).copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset + cell * 0.07f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Lit face with a top-left highlight blooming out of the centre.
  val face = Brush.radialGradient(
    colors = listOf(
      tint(color, 0.28f).copy(alpha = alpha),
      color.copy(alpha = alpha),
    ),
    center = centre - Offset(cell * 0.18f, cell * 0.20f),
    radius = cell * 0.85f,
  )
  drawRoundRect(
    brush = face,
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(body, body * 0.94f),
    cornerRadius = radius,
  )
  // Bright oval sheen across the upper-left.
  drawOval(
    color = Color.White.copy(alpha = alpha * (gloss + 0.16f)),
    topLeft = Offset(topLeft.x + cell * 0.18f, topLeft.y + cell * 0.14f),
    size = Size(cell * 0.42f, cell * 0.26f),
  )
  // A single sharp spark.
  drawCircle(
    color = Color.White.copy(alpha = alpha * 0.85f),
    radius = cell * 0.055f,
    center = Offset(topLeft.x + cell * 0.74f, topLeft.y + cell * 0.26f),
  )
}

/**
 * Neon: a dark core ringed by a hot colored edge and a soft light bloom. Reads as a glowing tube.
 */
private fun DrawScope.drawNeon(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.07f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.24f)
  // The bloom radius is 0.85 of the cell, more than the 0.5 half-width, so the glow reaches
  // outside the cell. It is drawn first so the core and edge cover its middle.
  val centre = Offset(topLeft.x + cell / 2f, topLeft.y + cell / 2f)
  // Outer light bloom.
  drawCircle(
    brush = Brush.radialGradient(
      colors = listOf(color.copy(alpha = alpha * 0.4f), Color.Transparent),
      center = centre,
      radius = cell * 0.85f,
    ),
    radius = cell * 0.85f,
    center = centre,
  )
  // Dark glass core.
  drawRoundRect(
    color = shade(color, 0.16f).copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Hot edge.
  drawRoundRect(
    color = color.copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(body, body),
    cornerRadius = radius,
    style = Stroke(width = cell * 0.115f),
  )
  // Lighter hairline reflection on the hot edge.
  drawRoundRect(
    color = tint(color, 0.55f).copy(alpha = alpha * 0.9f),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(body, body),
    cornerRadius = radius,
    style = Stroke(width = cell * 0.045f),
  )
}

/** A reusable rounded-rect Path for the facet finishes' clip. */
private val bodyPath = Path()

/** A reusable Path for the gem facets. */
private val facetPath = Path()

/**
 * Returns the shared bodyPath itself, not a new Path. The result is only valid until the next
 * call, so callers use it straight away as a clip.
 */
private fun roundBody(left: Float, top: Float, body: Float, radius: CornerRadius): Path {
  // rewind clears the contours so repeated cells do not stack rectangles on one path.
  bodyPath.rewind()
  bodyPath.addRoundRect(RoundRect(Rect(Offset(left, top), Size(body, body)), radius))
  return bodyPath
}

/**
 * Cut gem: a deep body crossed by a faceted lattice — darker pavilion to the lower-right, a brighter crown
 * up top, and a pin-bright spark in the upper-left facet.
 */
private fun DrawScope.drawGem(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.14f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  val right = left + body
  val bottom = top + body
  // Deep under-bevel.
  drawRoundRect(
    color = shade(color, 0.50f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Base face.
  drawRoundRect(
    color = color.copy(alpha = alpha),
    topLeft = Offset(left, top),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Facets, clipped to the gem outline.
  val fillPath = roundBody(left, top, body, radius)
  // Keep the draw size read before clipping. The finally block puts it back.
  val saved = size
  // Every clipPath below must be matched by this save and the restore in finally. Otherwise the
  // clip would stay on the canvas and cut every later cell.
  drawContext.canvas.save()
  try {
    // The facet triangles span the whole square body. Intersecting with the rounded outline trims
    // their corners to the gem's shape.
    drawContext.transform.clipPath(fillPath, ClipOp.Intersect)
    // Upper crown: a bright triangle.
    facetPath.rewind()
    facetPath.moveTo(left, top)
    facetPath.lineTo(right, top)
    facetPath.lineTo(left, bottom)
    facetPath.close()
    // The crown is the upper-left half, split along the top-right to bottom-left diagonal. The
    // pavilion below is the other half, so together they cover the body.
    drawPath(facetPath, Color.White.copy(alpha = alpha * (0.9f * gloss)))
    // Lower pavilion: a dark triangle.
    facetPath.rewind()
    facetPath.moveTo(right, top)
    facetPath.lineTo(right, bottom)
    facetPath.lineTo(left, bottom)
    facetPath.close()
    drawPath(facetPath, Color.Black.copy(alpha = alpha * 0.20f))
    // Central table facet: a lighter quad through the middle.
    facetPath.rewind()
    // A diamond with its points 20% of the body in from each edge, on the midlines. With body 90,
    // the top point sits 18 below top and the left point 18 in from left.
    facetPath.moveTo((left + right) / 2f, top + body * 0.20f)
    facetPath.lineTo(right - body * 0.20f, (top + bottom) / 2f)
    facetPath.lineTo((left + right) / 2f, bottom - body * 0.20f)
    facetPath.lineTo(left + body * 0.20f, (top + bottom) / 2f)
    facetPath.close()
    drawPath(facetPath, tint(color, 0.30f).copy(alpha = alpha * 0.85f))
  } finally {
    // Runs even if a draw call throws, so the clip never leaks into later drawing.
    drawContext.canvas.restore()
    drawContext.size = saved
  }
  // Spark in the upper-left facet.
  drawCircle(
    color = Color.White.copy(alpha = alpha * 0.75f),
    radius = cell * 0.05f,
    center = Offset(left + body * 0.24f, top + body * 0.22f),
  )
  // Crisp outline.
  drawRoundRect(
    color = shade(color, 0.45f).copy(alpha = alpha * 0.8f),
    topLeft = Offset(left, top),
    size = Size(body, body),
    cornerRadius = radius,
    style = Stroke(width = cell * 0.03f),
  )
}

/**
 * Wood: a grain gradient on the block's colour with internal plank seams and a faint top highlight, so
 * the colour still reads while the surface looks like timber.
 */
private fun DrawScope.drawWood(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.13f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  // Deep shadow underneath (a chamfered plank edge).
  drawRoundRect(
    color = shade(color, 0.52f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Base grain gradient.
  val grain = Brush.verticalGradient(
    listOf(tint(color, 0.14f).copy(alpha = alpha), shade(color, 0.86f).copy(alpha = alpha)),
    startY = top, endY = top + body,
  )
  drawRoundRect(brush = grain, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Internal plank seams (slanted horizontal lines, clipped to the block).
  val fillPath = roundBody(left, top, body, radius)
  // Same save, clip and restore pattern as drawGem. The seams may reach past the rounded corners,
  // and the clip hides that.
  val saved = size
  drawContext.canvas.save()
  try {
    drawContext.transform.clipPath(fillPath, ClipOp.Intersect)
    for (i in 0 until 3) {
      // Seams sit at 26%, 50% and 74% of the body. With body 90 they fall 23.4, 45 and 66.6 below
      // top.
      val y = top + body * (0.26f + i * 0.24f)
      // The sign alternates, so seams 0 and 2 slope down to the right and seam 1 slopes up.
      val wobble = body * 0.035f * (if (i % 2 == 0) 1f else -1f)
      drawLine(
        color = shade(color, 0.72f).copy(alpha = alpha * 0.75f),
        start = Offset(left, y),
        end = Offset(left + body, y + wobble),
        strokeWidth = cell * 0.035f,
      )
    }
  } finally {
    drawContext.canvas.restore()
    drawContext.size = saved
  }
  // A faint top gloss across the face.
  drawLine(
    color = Color.White.copy(alpha = 0.7f * (alpha * gloss)),
    start = Offset(left + body * 0.10f, top + body * 0.07f),
    end = Offset(left + body * 0.90f, top + body * 0.07f),
    strokeWidth = cell * 0.05f,
  )
}

/**
 * Pixel: a blocky 8-bit face — a flat colour with a hard bevel (light top-left, dark bottom-right) and a
 * crisp dark drop edge. Square corners throughout give it the retro look.
 */
private fun DrawScope.drawPixel(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.04f
  val body = cell - inset * 2f
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  // b is the bevel strip thickness. With cell 100, body is 92 and b is 14.72.
  val b = body * 0.16f // bevel thickness
  // Drop edge.
  drawRect(
    color = Color.Black.copy(alpha = alpha * 0.35f),
    topLeft = Offset(left + body * 0.10f, top + body * 0.10f),
    size = Size(body, body),
  )
  // Face.
  drawRect(color = color.copy(alpha = alpha), topLeft = Offset(left, top), size = Size(body, body))
  // Hard bevel: light top + left, dark bottom + right.
  drawRect(color = tint(color, 0.40f).copy(alpha = alpha), topLeft = Offset(left, top), size = Size(body, b))
  // Light strips go down first and dark strips second, so the dark ones overlap the light at the
  // top-right and bottom-left corners.
  drawRect(color = tint(color, 0.40f).copy(alpha = alpha), topLeft = Offset(left, top), size = Size(b, body))
  drawRect(color = shade(color, 0.62f).copy(alpha = alpha), topLeft = Offset(left, top + body - b), size = Size(body, b))
  drawRect(color = shade(color, 0.62f).copy(alpha = alpha), topLeft = Offset(left + body - b, top), size = Size(b, body))
}

/**
 * Frost: an icy body with radiating crystal spokes and a pale rim — the colour shows through softened,
 * like a block packed with snowflakes.
 */
private fun DrawScope.drawFrost(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.18f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.58f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Icy base: the tint mixed toward white so the colour reads pale.
  val ice = Brush.verticalGradient(
    listOf(tint(color, 0.55f).copy(alpha = alpha), shade(color, 0.80f).copy(alpha = alpha)),
    startY = top, endY = top + body,
  )
  drawRoundRect(brush = ice, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Six-point snowflake spokes from the centre.
  val centre = Offset(left + body / 2f, top + body / 2f)
  for (i in 0 until 6) {
    // Degrees to radians: i * 60 gives 0, 60 ... 300. That is six spokes, each 40% of the body
    // long.
    val a = i * 60f * PI_F / 180f
    val end = Offset(centre.x + cos(a) * body * 0.40f, centre.y + sin(a) * body * 0.40f)
    drawLine(
      color = Color.White.copy(alpha = alpha * 0.42f),
      start = centre, end = end, strokeWidth = cell * 0.035f,
    )
  }
  // Bright core + rim.
  drawCircle(color = Color.White.copy(alpha = alpha * 0.55f), radius = cell * 0.055f, center = centre)
  // The rim alpha is alpha * (gloss + 0.35). At the default gloss of 0.24 that is 0.59 * alpha.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * (gloss + 0.35f)),
    topLeft = Offset(left, top), size = Size(body, body),
    cornerRadius = radius, style = Stroke(width = cell * 0.05f),
  )
}

/**
 * Circuit: a board in the block's colour with glowing trace lines and solder nodes.
 */
private fun DrawScope.drawCircuit(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.10f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.45f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  drawRoundRect(color = color.copy(alpha = alpha), topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Glowing traces: two L-shaped runs across the face.
  val trace = tint(color, 0.62f).copy(alpha = alpha * 0.9f)
  val w = cell * 0.045f
  // The corner points (0.55, 0.32) and (0.22, 0.70) are also the solder node centres below. Move
  // them together.
  drawLine(trace, Offset(left, top + body * 0.32f), Offset(left + body * 0.55f, top + body * 0.32f), strokeWidth = w)
  drawLine(trace, Offset(left + body * 0.55f, top + body * 0.32f), Offset(left + body * 0.55f, top + body), strokeWidth = w)
  drawLine(trace, Offset(left + body * 0.22f, top), Offset(left + body * 0.22f, top + body * 0.70f), strokeWidth = w)
  drawLine(trace, Offset(left + body * 0.22f, top + body * 0.70f), Offset(left + body, top + body * 0.70f), strokeWidth = w)
  // Solder nodes at the junctions.
  for (c in listOf(Offset(left + body * 0.55f, top + body * 0.32f), Offset(left + body * 0.22f, top + body * 0.70f))) {
    // Lighter ring first, then the smaller dark centre over it. In reverse order the centre would
    // be hidden.
    drawCircle(color = tint(color, 0.85f).copy(alpha = alpha), radius = cell * 0.075f, center = c)
    drawCircle(color = shade(color, 0.35f).copy(alpha = alpha), radius = cell * 0.032f, center = c)
  }
  drawRoundRect(
    color = shade(color, 0.55f).copy(alpha = alpha * 0.9f),
    topLeft = Offset(left, top), size = Size(body, body),
    cornerRadius = radius, style = Stroke(width = cell * 0.035f),
  )
}

/**
 * Aurora: a diagonal sheen sweeping through the colour — light and a darker wash cycling across the
 * curved face, lit by a broad gloss.
 */
private fun DrawScope.drawAurora(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.26f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.50f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Diagonal sheen: light → colour → darker → light, from one corner to the other.
  val sweep = Brush.linearGradient(
    colors = listOf(
      tint(color, 0.55f).copy(alpha = alpha),
      color.copy(alpha = alpha),
      shade(color, 0.62f).copy(alpha = alpha),
      tint(color, 0.30f).copy(alpha = alpha),
    ),
    start = Offset(left, top),
    end = Offset(left + body, top + body),
  )
  // Four evenly spaced stops run along the top-left to bottom-right diagonal, so the dark band
  // sits about two thirds of the way across.
  drawRoundRect(brush = sweep, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // A broad soft gloss across the upper band.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * (gloss + 0.14f)),
    topLeft = Offset(left + body * 0.10f, top + body * 0.16f),
    size = Size(body * 0.80f, body * 0.16f),
    cornerRadius = CornerRadius(cell * 0.12f),
  )
  // A faint lower echo of the sweep.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * gloss * 0.6f),
    topLeft = Offset(left + body * 0.18f, top + body * 0.60f),
    size = Size(body * 0.55f, body * 0.10f),
    cornerRadius = CornerRadius(cell * 0.10f),
  )
}

/**
 * Marble: a veined stone — a base shade with a darker vein curving across, the colour showing as the
 * light stone so it still reads as that piece.
 */
private fun DrawScope.drawMarble(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.16f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.72f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Light stone base: the colour mixed toward white.
  val stone = Brush.linearGradient(
    colors = listOf(tint(color, 0.35f).copy(alpha = alpha), shade(color, 0.90f).copy(alpha = alpha)),
    start = Offset(left, top), end = Offset(left + body, top + body),
  )
  drawRoundRect(brush = stone, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // A dark vein curving across the face.
  val vein = shade(color, 0.55f).copy(alpha = alpha * 0.65f)
  // Both vein segments share the point (0.42, 0.34), which makes one bent vein.
  drawLine(vein, Offset(left, top + body * 0.66f), Offset(left + body * 0.42f, top + body * 0.34f), strokeWidth = cell * 0.03f)
  drawLine(vein, Offset(left + body * 0.42f, top + body * 0.34f), Offset(left + body, top + body * 0.52f), strokeWidth = cell * 0.03f)
  // A second, lighter fissure.
  drawLine(shade(color, 0.68f).copy(alpha = alpha * 0.45f), Offset(left + body * 0.15f, top), Offset(left + body * 0.55f, top + body), strokeWidth = cell * 0.02f)
  // Polished-stone highlight.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * (gloss + 0.10f)),
    topLeft = Offset(left + body * 0.10f, top + body * 0.09f), size = Size(body * 0.80f, body * 0.20f),
    cornerRadius = CornerRadius(cell * 0.10f),
  )
}

/**
 * Lava: a dark basalt crust with glowing fissures and a molten core in the block's own colour.
 */
private fun DrawScope.drawLava(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.18f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = Color.Black.copy(alpha = alpha * 0.45f),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Dark crust face.
  val crust = Brush.verticalGradient(
    listOf(Color(0xFF2B2522).copy(alpha = alpha), shade(color, 0.32f).copy(alpha = alpha)),
    startY = top, endY = top + body,
  )
  drawRoundRect(brush = crust, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Glowing fissures radiating from a core just below centre, with a thinner branch off one of them.
  val glow = tint(color, 0.25f).copy(alpha = alpha * 0.95f)
  val w = cell * 0.05f
  // Every fissure meets this point, and the molten core's gradient is centred on it. Changing it
  // moves the whole pattern.
  val core = Offset(left + body * 0.45f, top + body * 0.52f)
  drawLine(glow, start = Offset(left + body * 0.12f, top + body * 0.30f), end = core, strokeWidth = w)
  drawLine(glow, start = core, end = Offset(left + body * 0.40f, top + body * 0.88f), strokeWidth = w)
  drawLine(glow, start = core, end = Offset(left + body * 0.86f, top + body * 0.40f), strokeWidth = w)
  // The branch starts at the end of the third fissure, so those two points must stay equal.
  drawLine(
    glow,
    start = Offset(left + body * 0.86f, top + body * 0.40f),
    end = Offset(left + body * 0.70f, top + body * 0.12f),
    strokeWidth = w * 0.8f,
  )
  // Molten core.
  drawCircle(
    brush = Brush.radialGradient(
      colors = listOf(color.copy(alpha = alpha * 0.55f), Color.Transparent),
      center = core, radius = cell * 0.30f,
    ),
    radius = cell * 0.30f,
    center = core,
  )
  // Faint cooled-rim highlight.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * 0.10f),
    topLeft = Offset(left, top), size = Size(body, body),
    cornerRadius = radius, style = Stroke(width = cell * 0.03f),
  )
}

/**
 * Amber: a warm resin with an inner glow and embedded bubbles — light goes honey at the top, and three
 * translucent spheres sit caught inside.
 */
private fun DrawScope.drawAmber(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.26f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.50f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // Honey face: bright at the top, deeper colour below.
  val honey = Brush.verticalGradient(
    listOf(tint(color, 0.30f).copy(alpha = alpha), shade(color, 0.72f).copy(alpha = alpha)),
    startY = top, endY = top + body,
  )
  drawRoundRect(brush = honey, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // A lighter glow inside the resin.
  drawOval(
    color = tint(color, 0.55f).copy(alpha = alpha * 0.55f),
    topLeft = Offset(left + body * 0.22f, top + body * 0.34f),
    size = Size(body * 0.56f, body * 0.44f),
  )
  // Bubbles caught inside: a faint fill and a brighter rim.
  for ((cx, cy, cr) in listOf(Triple(0.30f, 0.62f, 0.07f), Triple(0.66f, 0.48f, 0.05f), Triple(0.56f, 0.76f, 0.04f))) {
    // Bubble centres and radii are fractions of the body, not the cell.
    val c = Offset(left + body * cx, top + body * cy)
    drawCircle(color = Color.White.copy(alpha = alpha * 0.18f), radius = body * cr, center = c)
    drawCircle(color = Color.White.copy(alpha = alpha * 0.55f), radius = body * cr, center = c, style = Stroke(width = cell * 0.018f))
  }
  // Honey glow at the top.
  drawRoundRect(
    color = Color.White.copy(alpha = alpha * (gloss + 0.12f)),
    topLeft = Offset(left + body * 0.14f, top + body * 0.08f),
    size = Size(body * 0.72f, body * 0.18f),
    cornerRadius = CornerRadius(cell * 0.10f),
  )
}

/**
 * Felt: a soft woven cloth — a flat pile shaded toward an edge with a fine stitch dot grid and a dashed
 * inset seam, the colour as dyed wool.
 */
private fun DrawScope.drawFelt(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.20f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.55f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.05f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // A soft vertical pile shade.
  val pile = Brush.verticalGradient(
    listOf(tint(color, 0.08f).copy(alpha = alpha), shade(color, 0.86f).copy(alpha = alpha)),
    startY = top, endY = top + body,
  )
  drawRoundRect(brush = pile, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // A fine woven stitch dot grid.
  for (gx in 0 until 4) for (gy in 0 until 4) {
    // (gx + gy) parity alternates white and black dots in a checkerboard. The dots sit on a 4 by 4
    // grid at 20%, 40%, 60% and 80% of the body.
    val dot = if ((gx + gy) % 2 == 0) Color.White else Color.Black
    drawCircle(
      color = dot.copy(alpha = alpha * 0.10f),
      radius = cell * 0.025f,
      center = Offset(left + body * (0.20f + gx * 0.20f), top + body * (0.20f + gy * 0.20f)),
    )
  }
  // A dashed inset seam.
  val inset2 = body * 0.13f
  // The dash pattern is 7% of the cell drawn and 5% skipped, starting with a dash at phase 0.
  drawRoundRect(
    color = tint(color, 0.60f).copy(alpha = alpha * 0.85f),
    topLeft = Offset(left + inset2, top + inset2),
    size = Size(body - inset2 * 2f, body - inset2 * 2f),
    cornerRadius = CornerRadius(cell * 0.10f),
    style = Stroke(width = cell * 0.035f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(cell * 0.07f, cell * 0.05f), 0f)),
  )
}

/**
 * Mosaic: a grid of tiles in the colour, its tone varied per tile, with the grout showing between them.
 */
private fun DrawScope.drawMosaic(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.10f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.40f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.05f),
    size = Size(body, body),
    cornerRadius = radius,
  )
  // The backing grout.
  drawRoundRect(color = shade(color, 0.48f).copy(alpha = alpha), topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // A 3×3 of tiles with a deterministic per-tile tone.
  val seam = body * 0.06f
  // Three tiles plus four seams fill the body exactly. With cell 100, body is 90, seam is 5.4 and
  // tile is 22.8.
  val tile = (body - seam * 4f) / 3f
  for (tx in 0 until 3) for (ty in 0 until 3) {
    // (7tx + 3ty) mod 4 gives a fixed tone per tile, so the pattern is the same every frame. The
    // top row (ty = 0) gets indexes 0, 3, 2.
    val tone = when (((tx * 7) + (ty * 3)) % 4) {
      0 -> tint(color, 0.22f)
      1 -> color
      2 -> shade(color, 0.86f)
      else -> tint(color, 0.10f)
    }
    // The first tile starts one seam in, and each next tile steps by tile + seam.
    val x = left + seam + tx * (tile + seam)
    val y = top + seam + ty * (tile + seam)
    drawRoundRect(color = tone.copy(alpha = alpha), topLeft = Offset(x, y), size = Size(tile, tile), cornerRadius = CornerRadius(cell * 0.03f))
    // Each tile catches a small gloss.
    drawRect(color = Color.White.copy(alpha = alpha * (gloss + 0.08f)), topLeft = Offset(x + tile * 0.12f, y + tile * 0.10f), size = Size(tile * 0.55f, tile * 0.14f))
  }
}

/** Star positions (x, y as a fraction of the body) and radii (as a fraction of the cell) for the galaxy finish. */
private val GALAXY_STARS = listOf(
  Triple(0.22f, 0.28f, 0.035f),
  Triple(0.40f, 0.64f, 0.030f),
  Triple(0.82f, 0.72f, 0.022f),
  Triple(0.30f, 0.86f, 0.020f),
  Triple(0.58f, 0.18f, 0.018f),
)

/**
 * Galaxy: a deep starfield over the colour — a nebula wash, scattered stars, and a four-point sparkle.
 */
private fun DrawScope.drawGalaxy(topLeft: Offset, cell: Float, color: Color, alpha: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.18f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  // Dark space under the nebula.
  drawRoundRect(
    color = Color.Black.copy(alpha = alpha * 0.45f),
    topLeft = Offset(left, top + cell * 0.06f), size = Size(body, body), cornerRadius = radius,
  )
  // Deep-field base.
  val space = Brush.linearGradient(
    colors = listOf(shade(color, 0.12f).copy(alpha = alpha), shade(color, 0.40f).copy(alpha = alpha)),
    start = Offset(left, top), end = Offset(left + body, top + body),
  )
  drawRoundRect(brush = space, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Nebula wash centred off the middle.
  val clip = roundBody(left, top, body, radius)
  val saved = size
  drawContext.canvas.save()
  try {
    drawContext.transform.clipPath(clip, ClipOp.Intersect)
    val nebulaC = Offset(left + body * 0.62f, top + body * 0.44f)
    drawCircle(
      brush = Brush.radialGradient(
        colors = listOf(color.copy(alpha = alpha * 0.75f), Color.Transparent),
        center = nebulaC, radius = body * 0.52f,
      ),
      radius = body * 0.52f,
      center = nebulaC,
    )
    // Scattered stars.
    for ((sx, sy, sr) in GALAXY_STARS) {
      // Star x and y scale with the body but the radius scales with the cell, as GALAXY_STARS
      // describes.
      drawCircle(
        color = Color.White.copy(alpha = alpha * 0.85f),
        radius = cell * sr,
        center = Offset(left + body * sx, top + body * sy),
      )
    }
    // A four-point bright star.
    val star = Offset(left + body * 0.74f, top + body * 0.24f)
    val arm = body * 0.12f
    // Horizontal and vertical arms of length 12% of the body each way, with a dot over their
    // crossing.
    drawLine(Color.White.copy(alpha = alpha * 0.9f), Offset(star.x - arm, star.y), Offset(star.x + arm, star.y), strokeWidth = cell * 0.022f)
    drawLine(Color.White.copy(alpha = alpha * 0.9f), Offset(star.x, star.y - arm), Offset(star.x, star.y + arm), strokeWidth = cell * 0.022f)
    drawCircle(color = Color.White.copy(alpha = alpha * 0.9f), radius = cell * 0.035f, center = star)
  } finally {
    drawContext.canvas.restore()
    drawContext.size = saved
  }
  // Cold rim.
  drawRoundRect(
    color = tint(color, 0.35f).copy(alpha = alpha * 0.6f),
    topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius, style = Stroke(width = cell * 0.035f),
  )
}

/**
 * Metal: polished steel — a bright specular band across a vertical brushed shade, an inset bevel, and a
 * small sparkle. The colour reads as a dyed metal plate.
 */
private fun DrawScope.drawMetal(topLeft: Offset, cell: Float, color: Color, alpha: Float, gloss: Float) {
  val inset = cell * 0.05f
  val body = cell - inset * 2f
  val radius = CornerRadius(cell * 0.10f)
  val left = topLeft.x + inset
  val top = topLeft.y + inset
  drawRoundRect(
    color = shade(color, 0.42f).copy(alpha = alpha),
    topLeft = Offset(left, top + cell * 0.06f), size = Size(body, body), cornerRadius = radius,
  )
  // Brushed steel: bright highlight → colour → shadow → light.
  val steel = Brush.verticalGradient(
    0f to tint(color, 0.50f).copy(alpha = alpha),
    0.42f to color.copy(alpha = alpha),
    0.55f to shade(color, 0.62f).copy(alpha = alpha),
    1f to tint(color, 0.18f).copy(alpha = alpha),
    startY = top, endY = top + body,
  )
  // The stops at 0.42 and 0.55 are close together, which gives a quick fall from the colour to
  // shadow across the upper middle.
  drawRoundRect(brush = steel, topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius)
  // Inset bevel.
  val b = body * 0.16f
  // The bevel sits 16% of the body in from every edge. With body 90 it is a 61.2 square at offset
  // 14.4.
  drawRoundRect(
    color = shade(color, 0.55f).copy(alpha = alpha * 0.55f),
    topLeft = Offset(left + b, top + b), size = Size(body - b * 2f, body - b * 2f),
    cornerRadius = CornerRadius(cell * 0.05f), style = Stroke(width = cell * 0.03f),
  )
  // A crisp specular band across the top.
  drawLine(
    color = Color.White.copy(alpha = alpha * (gloss + 0.35f)),
    start = Offset(left + body * 0.10f, top + body * 0.07f),
    end = Offset(left + body * 0.90f, top + body * 0.07f),
    strokeWidth = cell * 0.035f,
  )
  // A four-point sparkle near the upper-right corner.
  val brad = Offset(left + body * 0.76f, top + body * 0.28f)
  val ba = body * 0.10f
  drawLine(Color.White.copy(alpha = alpha * 0.85f), Offset(brad.x - ba, brad.y), Offset(brad.x + ba, brad.y), strokeWidth = cell * 0.02f)
  drawLine(Color.White.copy(alpha = alpha * 0.85f), Offset(brad.x, brad.y - ba), Offset(brad.x, brad.y + ba), strokeWidth = cell * 0.02f)
  // Edge highlight.
  drawRoundRect(
    color = tint(color, 0.55f).copy(alpha = alpha * 0.8f),
    topLeft = Offset(left, top), size = Size(body, body), cornerRadius = radius, style = Stroke(width = cell * 0.03f),
  )
}

/** The recessed socket of an empty cell. */
fun DrawScope.drawHole(topLeft: Offset, cell: Float, color: Color) {
  // A 6% inset against most blocks' 5%, so a hole shows slightly smaller than a block in the same
  // cell.
  val inset = cell * 0.06f
  drawRoundRect(
    color = color,
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(cell - inset * 2f, cell - inset * 2f),
    cornerRadius = CornerRadius(cell * 0.20f),
  )
}

/** A power-up token: its glyph drawn centred in the cell. */
fun DrawScope.drawBonusIcon(topLeft: Offset, cell: Float, icon: String) {
  val paint = Paint().apply {
    isAntiAlias = true
    // The glyph is 42% of the cell tall. Horizontal centring comes from Align.CENTER, so x is the
    // cell's middle.
    textSize = cell * 0.42f
    textAlign = Paint.Align.CENTER
  }
  val center = Offset(topLeft.x + cell / 2f, topLeft.y + cell / 2f)
  val metrics = paint.fontMetrics
  // ascent is negative and descent positive, so this centres the glyph's ascent to descent box on
  // the cell. With ascent -40 and descent 10, the baseline sits 15 below the centre.
  val baseline = center.y - (metrics.ascent + metrics.descent) / 2f
  // Drawn through the platform canvas, so it ignores DrawScope transforms. An empty icon draws
  // nothing.
  drawContext.canvas.nativeCanvas.drawText(icon, center.x, baseline, paint)
}

/** A translucent wash over a cell. */
fun DrawScope.drawHighlight(topLeft: Offset, cell: Float, alpha: Float, color: Color = Color.White) {
  // Same 5% inset and 0.22 corner as the glossy body, so the wash lines up with a glossy block.
  val inset = cell * 0.05f
  drawRoundRect(
    color = color.copy(alpha = alpha),
    topLeft = Offset(topLeft.x + inset, topLeft.y + inset),
    size = Size(cell - inset * 2f, cell - inset * 2f),
    cornerRadius = CornerRadius(cell * 0.22f),
  )
}

/**
 * Built-in themes use the palette colours and pass a null frame. Only custom themes supply their
 * own surface, hole and frame colours, read from the theme's integers.
 */
internal fun boardSkinFor(theme: BoardTheme, colors: GamePalette): BoardSkin =
  if (!theme.custom) BoardSkin(colors.boardBg, colors.hole, null)
  else BoardSkin(Color(theme.surface), Color(theme.hole), Color(theme.frame))

/** A rounded frame stroked just inside the board's edge. */
fun DrawScope.drawBoardFrame(frame: Color, corner: Float) {
  // Strokes are centred on their path. Insetting by half the stroke keeps the whole frame inside
  // the bounds. On a 500 wide board the stroke is 9, the rect starts at 4.5 and is 491 wide.
  val stroke = size.minDimension * 0.018f
  drawRoundRect(
    color = frame.copy(alpha = 0.85f),
    topLeft = Offset(stroke / 2f, stroke / 2f),
    size = Size(size.width - stroke, size.height - stroke),
    cornerRadius = CornerRadius(corner),
    style = Stroke(width = stroke),
  )
}

/**
 * Drops the input alpha and returns an opaque colour. Every caller applies alpha afterwards with
 * copy(alpha = ...). A factor of 0..1 keeps each channel within 0..1; 0.5 halves each channel.
 */
private fun shade(color: Color, factor: Float) =
  Color(color.red * factor, color.green * factor, color.blue * factor, 1f)

/** Lighten toward white. */
private fun tint(color: Color, amount: Float) = Color(
  red = color.red + (1f - color.red) * amount,
  green = color.green + (1f - color.green) * amount,
  blue = color.blue + (1f - color.blue) * amount,
  alpha = 1f,
)
