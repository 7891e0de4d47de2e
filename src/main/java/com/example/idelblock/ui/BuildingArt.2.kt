package com.example.idelblock.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// ── Scene coordinate helpers ────────────────────────────────────────────────
// All draw coords are fractions of the area rect mapped to absolute px.

private fun scenePoint(area: Rect, w: Float, h: Float, fx: Float, fy: Float) =
    Offset(area.left + w * fx, area.top + h * fy)

/**
 * Sizes are not shifted by the area origin, unlike points.
 */
private fun sceneSize(w: Float, h: Float, fw: Float, fh: Float) = Size(w * fw, h * fh)

// Per-skin ground: an optional tinted band, then the effect's surface and particles
// across the bottom of the scene.
private fun DrawScope.drawSkinGround(
  p: (Float, Float) -> Offset,
  s: (Float, Float) -> Size,
  w: Float,
  h: Float,
  sway: Float,
  skin: com.example.idelblock.meta.BuildingSkin,
) {
  // Surface overlay across the ground band when the skin recolors it.
  if (skin.groundAlpha > 0f) {
    // The tint is drawn first, from 0.83 down, so each effect (from about 0.845) sits on top.
    drawRect(
      Color(skin.groundTint).copy(alpha = skin.groundAlpha),
      p(0f, 0.83f),
      s(1f, 0.17f),
    )
  }
  when (skin.ground) {
    com.example.idelblock.meta.GroundEffect.NONE -> {}
    com.example.idelblock.meta.GroundEffect.SNOW -> {
      // Rounded snowbanks along the crest edge + glinting flakes.
      val bank = Path().apply {
        moveTo(p(0f, 0.86f).x, p(0f, 0.86f).y)
        // 0.125 is exact in binary, so x steps 0 → 1 in exactly 8 bumps and the last one ends
        // precisely at the right edge.
        var x = 0f
        while (x < 1f) {
          cubicTo(
            p(x + 0.05f, 0.815f).x, p(x + 0.05f, 0.815f).y,
            p(x + 0.09f, 0.845f).x, p(x + 0.09f, 0.845f).y,
            p(x + 0.125f, 0.828f).x, p(x + 0.125f, 0.828f).y,
          )
          x += 0.125f
        }
        // Dropping to the bottom corners turns the crest into a filled shape that covers
        // everything below it.
        lineTo(p(1f, 1f).x, p(1f, 1f).y)
        lineTo(p(0f, 1f).x, p(0f, 1f).y)
        close()
      }
      drawPath(bank, Color(0xFFF2F8FF).copy(alpha = 0.92f))
      drawPath(bank, Color(0xFFBFD6EE).copy(alpha = 0.55f), style = Stroke(width = w * 0.008f))
      for (i in 0 until 4) {
        // Before clamping, 0.4 + 0.6·sin spans -0.2..1.0, so each flake goes fully dark for part
        // of every cycle. One cycle passes per 0.5 of sway, and flakes are offset by 0.31 of a
        // cycle so they don't all twinkle together.
        val tw = (0.4f + 0.6f * kotlin.math.sin((sway * 2 + i * 0.31f) * 2 * Math.PI.toFloat())).coerceIn(0f, 1f)
        drawCircle(Color.White.copy(alpha = 0.9f * tw), h * 0.007f, p(0.14f + i * 0.24f, 0.90f))
      }
    }
    com.example.idelblock.meta.GroundEffect.SAND -> {
      // Dune textured band + drifting sand dashes.
      drawRect(Color(0xFFEBD09A).copy(alpha = 0.85f), p(0f, 0.845f), s(1f, 0.155f))
      for (i in 0 until 4) {
        val y = 0.875f + i * 0.032f
        // Even rows run 0.02→0.72 and odd rows 0.10→0.92, each with a slight 0.006 downward slant.
        drawLine(Color(0xFFC9A96A).copy(alpha = 0.7f), p(0.02f + (i % 2) * 0.08f, y), p(0.72f + (i % 2) * 0.2f, y + 0.006f), strokeWidth = h * 0.008f)
      }
    }
    com.example.idelblock.meta.GroundEffect.MOSS -> {
      // Mossy green strip with tufts at the seam.
      drawRect(Color(0xFF4F8A3C).copy(alpha = 0.8f), p(0f, 0.845f), s(1f, 0.155f))
      for (i in 0 until 7) {
        drawCircle(Color(0xFF6FB04A).copy(alpha = 0.85f), h * (0.018f + (i % 3) * 0.008f), p(0.06f + i * 0.14f, 0.855f + (i % 2) * 0.012f))
      }
    }
    com.example.idelblock.meta.GroundEffect.PETALS -> {
      // Soft rose band with scattered petals.
      drawRect(Color(0xFFF0C2D6).copy(alpha = 0.82f), p(0f, 0.845f), s(1f, 0.155f))
      for (i in 0 until 8) {
        drawOval(
          Color(0xFFFFE0EC).copy(alpha = 0.9f),
          p(0.04f + i * 0.12f, 0.862f + (i % 3) * 0.026f),
          sceneSize(w, h, 0.055f, 0.02f),
        )
      }
    }
    com.example.idelblock.meta.GroundEffect.LEAVES -> {
      // Autumn litter: warm-toned leaves along the ground.
      drawRect(Color(0xFFB4621F).copy(alpha = 0.82f), p(0f, 0.845f), s(1f, 0.155f))
      val leaf = listOf(Color(0xFFE08A2E), Color(0xFFC24A2A), Color(0xFFE8B44A))
      for (i in 0 until 9) {
        drawOval(
          leaf[i % leaf.size].copy(alpha = 0.85f),
          p(0.02f + i * 0.11f, 0.858f + (i % 3) * 0.030f),
          Size(w * 0.070f, h * 0.024f),
        )
      }
    }
    com.example.idelblock.meta.GroundEffect.EMBERS -> {
      // Glowing magma cracks across the ground with a pulsing glow.
      val pulse = (0.55f + 0.45f * kotlin.math.sin(sway * 4 * Math.PI.toFloat())).coerceIn(0f, 1f)
      for (i in 0 until 3) {
        val x0 = 0.14f + i * 0.30f
        val crack = Path().apply {
          moveTo(p(x0, 0.995f).x, p(x0, 0.995f).y)
          lineTo(p(x0 + 0.05f, 0.925f).x, p(x0 + 0.05f, 0.925f).y)
          lineTo(p(x0 + 0.02f, 0.875f).x, p(x0 + 0.02f, 0.875f).y)
          lineTo(p(x0 + 0.09f, 0.845f).x, p(x0 + 0.09f, 0.845f).y)
        }
        // The glow is drawn before the stroke so the crack line paints over it.
        glow(p(x0 + 0.04f, 0.920f), h * 0.09f * pulse, Color(0xFFFF7A2A), pulse * 0.5f)
        drawPath(crack, Color(0xFFFFB35A).copy(alpha = 0.55f + pulse * 0.4f), style = Stroke(width = w * 0.016f))
      }
    }
  }
}
