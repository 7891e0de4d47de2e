/*
 * Paints one building lot in a DrawScope: a rounded clip, an earthen backdrop and ground band,
 * then a rock wall for locked lots, a construction site at level zero or below, or the painter for
 * the BuildingId, and last the skin's ground, veil, particles and an edge vignette. Every painter
 * receives p and s, which map fractions of the scene rectangle to pixels, so the same numbers fit
 * any lot size. One phase value drives all motion; each painter scales it by its own speed and
 * usually takes the result modulo 1 as a looping progress. Shared shapes are private helpers, and
 * fixed colors come from Art.
 */
package com.example.idelblock.ui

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
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform

import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.BuildingSkin
import com.example.idelblock.ui.theme.GamePalette

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws in layer order, each later layer over the earlier ones: backdrop, ground band, seam and
 * pebbles, the lot's subject, skin ground and veil, skin particles, vignette. phase only animates.
 * level only matters as zero-or-below versus positive. skin defaults to BuildingSkin.CLASSIC.
 */
fun DrawScope.drawBuildingScene(
    id: BuildingId,
    area: Rect,
    colors: GamePalette,
    phase: Float,
    unlocked: Boolean,
    level: Int,
    skin: BuildingSkin = BuildingSkin.CLASSIC
) {
    val w = area.width
    val h = area.height

    // Point and size helpers in fractions of the scene area.
    fun p(fx: Float, fy: Float): Offset = Offset(area.left + w * fx, area.top + h * fy)
    fun s(fw: Float, fh: Float): Size = Size(w * fw, h * fh)

    // The whole scene is clipped to a rounded rectangle. The clip is held by a
    // manual canvas save/restore around all of the drawing below.
    val clip = Path().apply {
        // The clip starts 3% below the top of area and runs to its bottom. Corners use 9% of the
        // width on both axes, so a 200 px wide scene gets 18 px corners even when it is taller
        // than it is wide.
        addRoundRect(
            RoundRect(
                Rect(p(0f, 0.03f), s(1f, 0.97f)),
                CornerRadius(w * 0.09f, w * 0.09f)
            )
        )
    }

    // Captured so the finally block can write the same size back after all drawing, whatever the
    // painters below did.
    val previousSize = drawContext.size
    // clipPath on drawContext.transform changes the canvas state directly and is not scoped like
    // the clipPath block helper. This save is what keeps the rounded clip from leaking into
    // whatever the caller draws next.
    drawContext.canvas.save()
    // The try/finally makes the matching restore run even if a painter throws, so the canvas save
    // stack stays balanced.
    try {
        // Intersect keeps only pixels inside both the rounded rectangle and any clip the caller
        // already set.
        drawContext.transform.clipPath(clip, ClipOp.Intersect)
        // Earthen backdrop gradient behind the whole scene.
        drawRect(
            Brush.verticalGradient(
                listOf(colors.earthDeep.copy(alpha = 0.85f), colors.earthDeep.copy(alpha = 0.35f)),
                p(0f, 0.03f).y,
                p(0f, 1f).y
            ),
            topLeft = p(0f, 0.03f),
            size = s(1f, 0.97f)
        )
        // Ground band along the bottom of the scene.
        drawRect(
            Brush.verticalGradient(
                listOf(colors.wood.copy(alpha = 0.45f), colors.earthDeep),
                p(0f, 0.83f).y,
                p(0f, 1f).y
            ),
            topLeft = p(0f, 0.83f),
            size = s(1f, 0.17f)
        )
        // A thin dark seam, 1.2% of the height, marks the top edge of the ground band at y 0.83.
        drawRect(
            color = Art.shadow.copy(alpha = 0.25f),
            topLeft = p(0f, 0.83f),
            size = s(1f, 0.012f)
        )
        // Six pebbles sit at x 0.07 to 0.87 in steps of 0.16, alternating between y 0.90 and 0.95.
        // i % 3 cycles the radius through 0.008, 0.012 and 0.016 of the height, so pebble 4 gets
        // 0.012·h at (0.71, 0.90).
        repeat(6) { i ->
            drawCircle(
                color = colors.rock.copy(alpha = 0.45f),
                radius = h * (0.008f + (i % 3) * 0.004f),
                center = p(0.07f + i * 0.16f, 0.9f + (i % 2) * 0.05f)
            )
        }

        // Locked: a rock wall. Unlocked but not yet built: a construction site.
        // Otherwise the building's own illustration.
        if (!unlocked) {
            // The unlocked check comes first, so a locked lot shows the rock wall whatever its
            // level. The id's ordinal is passed as the variant, so each building keeps the same
            // wall shape, mirroring and lock height on every frame.
            drawRockWall(::p, ::s, w, h, phase, id.ordinal)
        } else if (level <= 0) {
            // An unlocked lot at level 0 or any negative level draws the construction site instead
            // of the building.
            drawConstructionSite(::p, ::s, w, h, phase)
        } else {
            // Each BuildingId maps to exactly one painter with the shared p, s, w, h and phase
            // arguments. A new id needs its own branch here.
            when (id) {
                BuildingId.SAWMILL -> drawSawmill(::p, ::s, w, h, phase)
                BuildingId.QUARRY -> drawQuarry(::p, ::s, w, h, phase)
                BuildingId.GOLDMINE -> drawGoldmine(::p, ::s, w, h, phase)
                BuildingId.WAREHOUSE -> drawWarehouse(::p, ::s, w, h, phase)
                BuildingId.WORKSHOP -> drawWorkshop(::p, ::s, w, h, phase)
                BuildingId.WATCHTOWER -> drawWatchtower(::p, ::s, w, h, phase)
                BuildingId.MARKET -> drawMarket(::p, ::s, w, h, phase)
                BuildingId.FORGE -> drawForge(::p, ::s, w, h, phase)
                BuildingId.TAVERN -> drawTavern(::p, ::s, w, h, phase)
                BuildingId.ACADEMY -> drawAcademy(::p, ::s, w, h, phase)
            }
        }

        // ── Skin theme overlay — drawn over the scene and under the edge vignette below. ──
        drawSkinGround(::p, ::s, w, h, phase, skin)
        // Both gradient stops share veilAlpha, so the veil changes hue from top to bottom while
        // its opacity stays even. A skin with veilAlpha 0 or below skips the veil.
        if (skin.veilAlpha > 0f) {
            // A veil in the skin's colors tints the whole scene, top to bottom.
            drawRect(
                Brush.verticalGradient(
                    listOf(
                        Color(skin.veilTop).copy(alpha = skin.veilAlpha),
                        Color(skin.veilBottom).copy(alpha = skin.veilAlpha)
                    ),
                    p(0f, 0.03f).y,
                    p(0f, 1f).y
                ),
                topLeft = p(0f, 0.03f),
                size = s(1f, 0.97f)
            )
        }
        // Particles come after the veil, so the veil does not tint them. They come before the
        // vignette, which darkens them near the side edges.
        drawSkinParticles(::p, w, h, phase, skin.particles)

        // Very subtle left/right edge vignette, kept faint (0.30 alpha max).
        drawRect(
            Brush.horizontalGradient(
                0f to Art.shadow.copy(alpha = 0.30f),
                0.16f to Color.Transparent,
                0.84f to Color.Transparent,
                1f to Art.shadow.copy(alpha = 0.30f)
            ),
            topLeft = p(0f, 0.03f),
            size = s(1f, 0.97f)
        )
    } finally {
        // Pops the save above, which removes the rounded clip.
        drawContext.canvas.restore()
        // Writes back the size captured before drawing.
        drawContext.size = previousSize
    }
}

// ── Scene coordinate helpers ────────────────────────────────────────────────
// All draw coords are fractions of the area rect mapped to absolute px.

private fun scenePoint(area: Rect, w: Float, h: Float, fx: Float, fy: Float) =
    Offset(area.left + w * fx, area.top + h * fy)

/**
 * scenePoint and sceneSize do the same fraction-to-pixel mapping as the local p and s in
 * drawBuildingScene, but take the area and its width and height explicitly. For example,
 * sceneSize(w, h, 0.055f, 0.02f) on a 300 by 200 scene gives 16.5 by 4 px.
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
    // The tint covers the whole ground band from y 0.83 down, under the effect drawn below. It is
    // skipped when groundAlpha is 0 or less.
    drawRect(
      Color(skin.groundTint).copy(alpha = skin.groundAlpha),
      p(0f, 0.83f),
      s(1f, 0.17f),
    )
  }
  // sway is the scene's phase. Only SNOW and EMBERS animate with it; the other ground effects are
  // static.
  when (skin.ground) {
    com.example.idelblock.meta.GroundEffect.NONE -> {}
    com.example.idelblock.meta.GroundEffect.SNOW -> {
      // Rounded snowbanks along the crest edge + glinting flakes.
      val bank = Path().apply {
        moveTo(p(0f, 0.86f).x, p(0f, 0.86f).y)
        // x steps through 0, 0.125, …, 0.875. Since 0.125 is exact in binary floating point, the
        // loop runs exactly eight times and the last curve ends at x 1.0, y 0.828, right at the
        // scene's edge.
        var x = 0f
        while (x < 1f) {
          cubicTo(
            p(x + 0.05f, 0.815f).x, p(x + 0.05f, 0.815f).y,
            p(x + 0.09f, 0.845f).x, p(x + 0.09f, 0.845f).y,
            p(x + 0.125f, 0.828f).x, p(x + 0.125f, 0.828f).y,
          )
          x += 0.125f
        }
        lineTo(p(1f, 1f).x, p(1f, 1f).y)
        lineTo(p(0f, 1f).x, p(0f, 1f).y)
        close()
      }
      // The bank is filled first and then stroked in a second color at 0.8% of the width, which
      // gives the crest an edge line.
      drawPath(bank, Color(0xFFF2F8FF).copy(alpha = 0.92f))
      drawPath(bank, Color(0xFFBFD6EE).copy(alpha = 0.55f), style = Stroke(width = w * 0.008f))
      for (i in 0 until 4) {
        // tw is 0.4 + 0.6·sin(...) clamped to 0..1, so each glint is fully off whenever the sine
        // is below −2/3. Each flake glints twice per unit of sway, and i·0.31 staggers the four
        // flakes.
        val tw = (0.4f + 0.6f * sin((sway * 2 + i * 0.31f) * 2 * Math.PI.toFloat())).coerceIn(0f, 1f)
        drawCircle(Color.White.copy(alpha = 0.9f * tw), h * 0.007f, p(0.14f + i * 0.24f, 0.90f))
      }
    }
    // A flat fill from y 0.845 down, plus four dashes.
    com.example.idelblock.meta.GroundEffect.SAND -> {
      // Dune textured band + drifting sand dashes.
      drawRect(Color(0xFFEBD09A).copy(alpha = 0.85f), p(0f, 0.845f), s(1f, 0.155f))
      for (i in 0 until 4) {
        // Rows sit at y 0.875, 0.907, 0.939 and 0.971. Even rows run from x 0.02 to 0.72 and odd
        // rows from 0.10 to 0.92, and each row slopes down by 0.006.
        val y = 0.875f + i * 0.032f
        drawLine(Color(0xFFC9A96A).copy(alpha = 0.7f), p(0.02f + (i % 2) * 0.08f, y), p(0.72f + (i % 2) * 0.2f, y + 0.006f), strokeWidth = h * 0.008f)
      }
    }
    com.example.idelblock.meta.GroundEffect.MOSS -> {
      // Mossy green strip with tufts at the seam.
      drawRect(Color(0xFF4F8A3C).copy(alpha = 0.8f), p(0f, 0.845f), s(1f, 0.155f))
      // Seven tufts along the seam at x 0.06 + 0.14·i. Their radius cycles through 0.018, 0.026
      // and 0.034 of the height, and their y alternates between 0.855 and 0.867.
      for (i in 0 until 7) {
        drawCircle(Color(0xFF6FB04A).copy(alpha = 0.85f), h * (0.018f + (i % 3) * 0.008f), p(0.06f + i * 0.14f, 0.855f + (i % 2) * 0.012f))
      }
    }
    com.example.idelblock.meta.GroundEffect.PETALS -> {
      // Soft rose band with scattered petals.
      drawRect(Color(0xFFF0C2D6).copy(alpha = 0.82f), p(0f, 0.845f), s(1f, 0.155f))
      // Eight petal ovals at x 0.04 + 0.12·i, with i % 3 stepping the top through 0.862, 0.888 and
      // 0.914. These ovals are placed by their top-left corner, not their center.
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
      // i % leaf.size cycles the three colors, so leaves 0, 3 and 6 share the first one.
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
      val pulse = (0.55f + 0.45f * sin(sway * 4 * Math.PI.toFloat())).coerceIn(0f, 1f)
      for (i in 0 until 3) {
        // Three cracks start at x 0.14, 0.44 and 0.74 near the bottom and zigzag up to the seam at
        // y 0.845, ending 0.09 to the right of where they started.
        val x0 = 0.14f + i * 0.30f
        val crack = Path().apply {
          moveTo(p(x0, 0.995f).x, p(x0, 0.995f).y)
          lineTo(p(x0 + 0.05f, 0.925f).x, p(x0 + 0.05f, 0.925f).y)
          lineTo(p(x0 + 0.02f, 0.875f).x, p(x0 + 0.02f, 0.875f).y)
          lineTo(p(x0 + 0.09f, 0.845f).x, p(x0 + 0.09f, 0.845f).y)
        }
        // The glow goes under the crack stroke so the line stays crisp. Its strength is half the
        // pulse, from 0.05 to 0.5.
        glow(p(x0 + 0.04f, 0.920f), h * 0.09f * pulse, Color(0xFFFF7A2A), pulse * 0.5f)
        drawPath(crack, Color(0xFFFFB35A).copy(alpha = 0.55f + pulse * 0.4f), style = Stroke(width = w * 0.016f))
      }
    }
  }
}

/**
 * Each effect gives particle i a progress prog = (t·speed + i·offset) % 1, with offsets near
 * 1/count so the particles are evenly staggered around the loop. prog drives the position along
 * the path and usually a fade. The horizontal start a + (i·k) % m scatters the columns without any
 * random source, so the layout is identical on every frame for the same t.
 */
private fun DrawScope.drawSkinParticles(
    p: (Float, Float) -> Offset,
    w: Float, h: Float, t: Float,
    particles: BuildingSkin.Particles,
) {
    when (particles) {
        BuildingSkin.Particles.NONE -> {}

        // Falling snow flakes — white, drifting with gentle sway.
        BuildingSkin.Particles.SNOW -> {
            // Fourteen flakes, each falling from y 0.02 to 0.92 as prog goes from 0 to 1, then
            // wrapping back to the top.
            for (i in 0 until 14) {
                val speed = 0.6f
                val prog = (t * speed + i * 0.0714f) % 1f
                // (i·0.137) % 0.92 scatters the columns. Flake 3 starts at 0.05 + 0.411 = 0.461;
                // flake 7 wraps from 0.959 to 0.039 and starts at 0.089.
                val sx = 0.05f + (i * 0.137f) % 0.92f
                val sway = sin((prog + i) * PI.toFloat() * 2f) * 0.035f
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                val r = h * (0.008f + (i % 3) * 0.004f)
                // Flakes fade from 0.75 alpha at the top to about 0.49 at the bottom.
                val alpha = 0.75f * (1f - prog * 0.35f)
                drawCircle(Color.White.copy(alpha = alpha), radius = r, center = pos)
            }
        }

        // Blowing sand / dust across the dunes.
        BuildingSkin.Particles.SAND -> {
            for (i in 0 until 12) {
                // A speed of 1.8 makes sand the fastest particle loop. i·0.083 is about 1/12,
                // which spreads the twelve streaks around it.
                val prog = (t * 1.8f + i * 0.083f) % 1f
                val sy = 0.18f + (i * 0.0631f) % 0.62f
                // Streaks cross from x −0.05 to 1.05, slightly past both edges, and sink by 0.05
                // of the height on the way.
                val sx = -0.05f + prog * 1.1f
                val pos = p(sx, sy + prog * 0.05f)
                // Each streak is 6% of the width long and its oval's top-left is the particle
                // position. The alpha 0.55·sin(π·prog) is 0 at both ends of the crossing, so
                // streaks appear and vanish without a jump at the wrap.
                val len = w * 0.06f
                // Short streaks of dust.
                drawOval(
                    color = Color(0xFFE8C98A).copy(alpha = 0.55f * sin(prog * PI.toFloat())),
                    topLeft = pos,
                    size = Size(len, h * 0.008f),
                )
            }
        }

        // Glowing fireflies — yellow-green blinking lights.
        BuildingSkin.Particles.FIREFLIES -> {
            for (i in 0 until 7) {
                // i·0.1428 is about 1/7, which staggers the seven fireflies. fx keeps firefly i
                // near x 0.12 + 0.12·i with a 0.05 wobble, and fy swings 0.22 around y 0.25.
                val rawP = t * 0.45f + i * 0.1428f
                val prog = rawP % 1f
                val fx = 0.12f + i * 0.12f + sin((i * 0.7f + prog) * 2f * PI.toFloat()) * 0.05f
                val fy = 0.25f + sin((prog * 2f + i) * PI.toFloat()) * 0.22f
                // Blinking brightness: wave offset by index.
                val blink = sin((prog * 3f + i) * PI.toFloat())
                // blink is a sine in −1..1, so brightness before clamping spans −0.30..1.00. Any
                // blink below about −0.54 clamps brightness to 0, which leaves the firefly dark;
                // glow then returns early because its radius and strength are 0.
                val brightness = (0.35f + blink * 0.65f).coerceIn(0f, 1f)
                val pos = p(fx, fy)
                glow(pos, h * 0.055f * brightness, Color(0xFFCFFF7A), 0.65f * brightness)
                drawCircle(Color(0xFFEAFFB0).copy(alpha = brightness), radius = h * 0.010f, center = pos)
            }
        }

        // Drifting pollen / floating particles — slow, pale-yellow motes.
        BuildingSkin.Particles.POLLEN -> {
            for (i in 0 until 9) {
                // Nine motes at about 1/9 offsets on a slow 0.35 loop. px stays near 0.08 +
                // 0.10·i, and py swings 0.30 around 0.25.
                val prog = (t * 0.35f + i * 0.111f) % 1f
                val px = 0.08f + i * 0.10f + sin((i * 0.6f + prog) * 2f * PI.toFloat()) * 0.045f
                val py = 0.25f + sin((prog * 1.5f + i) * PI.toFloat()) * 0.30f
                // sin(π·prog) is 0..1 here, so alpha runs from 0.35 to 1.00 and the clamp is
                // inactive. The final alpha is scaled by 0.8 again at draw time.
                val alpha = (0.35f + sin((prog) * PI.toFloat()) * 0.65f).coerceIn(0f, 1f)
                drawCircle(
                    color = Color(0xFFE8F5A0).copy(alpha = alpha * 0.8f),
                    radius = h * (0.006f + (i % 3) * 0.003f),
                    center = p(px, py),
                )
            }
        }

        // Falling cherry-blossom petals.
        BuildingSkin.Particles.PETALS -> {
            for (i in 0 until 11) {
                // Eleven petals fall on the same path as the snow, y 0.02 to 0.92. They sway wider
                // (0.07 instead of 0.035) and fade only to 0.7 of their starting alpha.
                val prog = (t * 0.5f + i * 0.0909f) % 1f
                val sx = 0.04f + (i * 0.129f) % 0.9f
                val sway = sin((i * 0.4f + prog) * 2f * PI.toFloat()) * 0.07f
                // |flip| stretches a petal from 4.5% up to 6.5% of the width, so the petals seem
                // to turn while they fall.
                val flip = sin((prog * 3f + i) * PI.toFloat())
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                drawOval(
                    color = Color(0xFFFFD3E4).copy(alpha = 0.85f * (1f - prog * 0.3f)),
                    topLeft = pos,
                    size = Size(w * (0.045f + abs(flip) * 0.02f), h * 0.016f),
                )
            }
        }

        // Blowing leaves — autumn orange, red and amber.
        BuildingSkin.Particles.LEAVES -> {
            for (i in 0 until 9) {
                // Same fall path as the petals with stronger sway, 0.09. The width changes between
                // 3% and 7.5% of the scene width through |sin|, peaking four times per loop.
                val prog = (t * 0.55f + i * 0.111f) % 1f
                val sx = 0.04f + (i * 0.147f) % 0.88f
                val sway = sin((i * 0.5f + prog) * 2f * PI.toFloat()) * 0.09f
                // The color is chosen by i % 3 from the same three colors as the LEAVES ground.
                val leafColors = listOf(Color(0xFFE08A2E), Color(0xFFC24A2A), Color(0xFFE8B44A))
                val pos = p(sx + sway, 0.02f + prog * 0.9f)
                drawOval(
                    color = leafColors[i % leafColors.size].copy(alpha = 0.9f * (1f - prog * 0.25f)),
                    topLeft = pos,
                    size = Size(w * 0.03f + w * 0.045f * abs(sin((prog * 4f + i) * PI.toFloat())), h * 0.020f),
                )
            }
        }

        // Aurora — slow shimmering ribbon of green/blue light.
        BuildingSkin.Particles.AURORA -> {
            for (band in 0 until 3) {
                // Three bands offset by 0.33 of a loop. Each band rests at y 0.06, 0.115 or 0.17
                // and bobs 0.02 up and down once per loop.
                val prog = (t * 0.3f + band * 0.33f) % 1f
                val yBase = 0.06f + band * 0.055f + sin(prog * 2f * PI.toFloat()) * 0.02f
                // shimmer spans 0.3..1.0, so the clamp never bites, and it scales both colored
                // stops. The transparent end stops fade each band into the side edges.
                val shimmer = (0.3f + sin(prog * PI.toFloat()) * 0.7f).coerceIn(0f, 1f)
                drawRect(
                    brush = Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0xFF7CF0C0).copy(alpha = 0.34f * shimmer),
                            Color(0xFF8AC8FF).copy(alpha = 0.22f * shimmer),
                            Color.Transparent,
                        )
                    ),
                    topLeft = p(0f, yBase),
                    size = Size(w, h * 0.055f),
                )
            }
        }

        // Rising embers — hot sparks that fade as they climb.
        BuildingSkin.Particles.EMBERS -> {
            for (i in 0 until 10) {
                // Ten sparks, evenly staggered by 0.1, rising from y 0.90 toward 0.08.
                val prog = (t * 0.8f + i * 0.1f) % 1f
                val sx = 0.08f + (i * 0.121f) % 0.86f
                val sway = sin((i + prog) * 3f) * 0.02f
                // y = 0.9 − 0.82·prog, so prog 0.5 puts a spark at y 0.49.
                val pos = p(sx + sway, 0.9f - prog * 0.82f)
                // Alpha falls linearly from 0.85 at the bottom to 0 at the top, so a spark is
                // invisible just before it wraps back down.
                val alpha = (1f - prog) * 0.85f
                drawCircle(
                    color = Color(0xFFFF9B4A).copy(alpha = alpha),
                    radius = h * (0.006f + (i % 2) * 0.004f),
                    center = pos,
                )
            }
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

private fun vGrad(top: Color, bottom: Color, y0: Float, y1: Float): Brush =
    Brush.verticalGradient(listOf(top, bottom), startY = y0, endY = y1)

/**
 * vGrad and hGrad are two-stop linear gradients whose start and end are absolute pixel
 * coordinates. Callers therefore pass converted p(...).y or .x values, not fractions. Outside that
 * range, the end colors extend.
 */
private fun hGrad(left: Color, right: Color, x0: Float, x1: Float): Brush =
    Brush.horizontalGradient(listOf(left, right), startX = x0, endX = x1)

/** Soft ellipse shadow under a structure. */
private fun DrawScope.groundShadow(center: Offset, rx: Float, ry: Float, alpha: Float = 0.34f) {
    // The radial gradient is a circle of radius rx around center, fading from alpha to
    // transparent, drawn inside an oval that reaches rx each way horizontally and ry each way
    // vertically. alpha sets the darkness at the center only.
    drawOval(
        brush = Brush.radialGradient(
            colors = listOf(Art.shadow.copy(alpha = alpha), Color.Transparent),
            center = center,
            radius = rx,
        ),
        topLeft = Offset(center.x - rx, center.y - ry),
        size = Size(rx * 2f, ry * 2f),
    )
}

/** Radial glow emanating from [center], fading to transparent. */
private fun DrawScope.glow(center: Offset, radius: Float, color: Color, strength: Float = 0.55f) {
    // The early return keeps callers that pass animated values from building a gradient with a
    // zero or negative radius. A strength above 1 is clamped to full opacity.
    if (radius <= 0f || strength <= 0f) return
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(color.copy(alpha = strength.coerceIn(0f, 1f)), Color.Transparent),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
    )
}

/** Vertical plank wall — wood boards with seams. */
private fun DrawScope.plankWall(topLeft: Offset, size: Size, light: Color, dark: Color, planks: Int) {
    // The horizontal gradient runs across the full wall, light on the left and dark on the right.
    drawRect(brush = hGrad(light, dark, topLeft.x, topLeft.x + size.width), topLeft = topLeft, size = size)
    val seam = size.width * 0.010f
    // planks boards need planks − 1 seams at i / planks of the width, so planks = 5 puts seams at
    // 20, 40, 60 and 80%. Each seam is a dark line with a faint light line one seam-width to its
    // right. planks of 1 or less draws no seams.
    for (i in 1 until planks) {
        val x = topLeft.x + size.width * (i.toFloat() / planks)
        drawLine(dark.copy(alpha = 0.75f), Offset(x, topLeft.y), Offset(x, topLeft.y + size.height), strokeWidth = seam)
        drawLine(Color.White.copy(alpha = 0.18f), Offset(x + seam, topLeft.y), Offset(x + seam, topLeft.y + size.height), strokeWidth = seam * 0.7f)
    }
    // top highlight + bottom shade for volume
    drawRect(Color.White.copy(alpha = 0.12f), topLeft, Size(size.width, size.height * 0.05f))
    // The bottom 7% of the wall is shaded, starting at 93% of its height.
    drawRect(Art.shadow.copy(alpha = 0.22f), Offset(topLeft.x, topLeft.y + size.height * 0.93f), Size(size.width, size.height * 0.07f))
}

/** Overlapping wooden shingles, clipped to [path]. */
private fun DrawScope.shingledRoof(path: Path, bounds: Rect, light: Color, dark: Color, rows: Int) {
    // Everything, including joints that run past bounds, is clipped to path. Any part of path
    // outside bounds gets no gradient fill.
    clipPath(path) {
        drawRect(vGrad(light, dark, bounds.top, bounds.bottom), bounds.topLeft, bounds.size)
        val h = bounds.height / rows
        // The column count is fixed at 8 regardless of the roof's width; only rows comes from the
        // caller.
        val cols = 8
        val w = bounds.width / cols
        for (r in 0 until rows) {
            val y = bounds.top + r * h
            // Odd rows shift half a shingle to the right, which staggers the joints.
            val off = if (r % 2 == 0) 0f else w / 2f
            // c runs from −1 to cols inclusive. With the half-shingle shift, some of these joints
            // land outside bounds; the clip removes them.
            for (c in -1..cols) {
                val x = bounds.left + off + c * w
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
            // Each row gets a lip shadow over its bottom 18% and a light strip over its top 12%.
            // With rows = 4 on a 100 px tall roof, each row is 25 px, the shadow 4.5 px and the
            // highlight 3 px.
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
    // Clips the course pattern to any path. stoneCoursesRect below is the rectangular form.
    clipPath(path) { stoneBody(bounds, light, dark, rows, cols) }
}

/**
 * Clips to bounds itself, for walls that are plain rectangles.
 */
private fun DrawScope.stoneCoursesRect(
    bounds: Rect, light: Color, dark: Color, rows: Int, cols: Int,
) {
    clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom) {
        stoneBody(bounds, light, dark, rows, cols)
    }
}

/**
 * Paints a vertical gradient, then for each row a dark bed joint with a faint light line just
 * under it, plus staggered vertical joints. rows and cols divide the bounds into course height and
 * block width, so both must be positive.
 */
private fun DrawScope.stoneBody(bounds: Rect, light: Color, dark: Color, rows: Int, cols: Int) {
    drawRect(vGrad(light, dark, bounds.top, bounds.bottom), bounds.topLeft, bounds.size)
    // With rows = 6 and cols = 4 on a 240 by 180 px rect, each course is 30 px tall and each block
    // 60 px wide. The joint width is 0.8% of the width, 1.92 px.
    val h = bounds.height / rows
    val w = bounds.width / cols
    val line = bounds.width * 0.008f
    for (r in 0 until rows) {
        val y = bounds.top + r * h
        // Horizontal joint with a highlight just below it for depth.
        drawLine(dark.copy(alpha = 0.85f), Offset(bounds.left, y), Offset(bounds.right, y),
            strokeWidth = line)
        drawLine(Color.White.copy(alpha = 0.12f),
            Offset(bounds.left, y + line), Offset(bounds.right, y + line),
            strokeWidth = line * 0.8f)
        // Staggered vertical joints (brick bond).
        val off = if (r % 2 == 0) 0f else w / 2f
        // Uses the same −1..cols range and half-block stagger as the shingles. Joints outside
        // bounds are hidden by the caller's clip.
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
    // bevel is the frame thickness, 12% of the window width, used on all four sides. A 40 px wide
    // window gets 4.8 px frame bars and a pane 30.4 px wide.
    val bevel = size.width * 0.12f
    val r = CornerRadius(bevel * 0.6f, bevel * 0.6f)
    drawRoundRect(frame, topLeft, size, r)
    val inner = Rect(topLeft + Offset(bevel, bevel),
        Size(size.width - bevel * 2, size.height - bevel * 2))
    // Lit windows use a warm top-to-bottom gradient; unlit ones use a glass gradient.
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
    // The streak path crosses the pane diagonally, and clipping to the pane keeps it off the
    // frame.
    clipRect(inner.left, inner.top, inner.right, inner.bottom) {
        drawPath(streak, Color.White.copy(alpha = 0.22f))
    }
    if (mullions) {
        val cx = inner.center.x
        val cy = inner.center.y
        drawLine(frame, Offset(cx, inner.top), Offset(cx, inner.bottom), strokeWidth = bevel * 0.55f)
        drawLine(frame, Offset(inner.left, cy), Offset(inner.right, cy), strokeWidth = bevel * 0.55f)
    }
    // The glow is drawn last, over the frame, with a radius of 1.6 times the whole window width,
    // so it spills onto the wall around the window.
    if (lit) glow(inner.center, size.width * 1.6f, Art.warmLight, 0.26f)
}

/**
 * Draws a rounded plate with a vertical metal gradient, a highlight strip along its top, and
 * rivets in a row at 55% of its height.
 */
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
    // The highlight is inset by half the corner radius and covers 18% of the plate's height.
    drawRoundRect(
        color = Art.metalLight.copy(alpha = 0.5f),
        topLeft = topLeft + Offset(radius * 0.5f, radius * 0.5f),
        size = Size(size.width - radius, size.height * 0.18f),
        cornerRadius = CornerRadius(radius * 0.6f, radius * 0.6f),
    )
    // Rivet positions divide by rivets − 1, so at least two are needed. A value of 0 or 1 draws
    // none.
    if (rivets > 1) {
        for (i in 0 until rivets) {
            // Rivets spread from 14% to 86% of the width. With 3 rivets, i / 2 gives 0, 0.5 and 1,
            // so the centers fall at 14, 50 and 86%.
            val cx = topLeft.x + size.width * (0.14f + 0.72f * (i / (rivets - 1f)))
            val cy = topLeft.y + size.height * 0.55f
            drawCircle(
                color = Art.metalLight,
                radius = size.height * 0.06f,
                center = Offset(cx, cy),
            )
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
    // The shadow sits 1.2·ry below the log's center and is slightly wider than the log.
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
    // Two rings at 0.48 and 0.28 of the radii sit inside the end face, which is at 0.68. They are
    // stroked at 7% of rx.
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
    // The crate's shadow sits at 104% of its height, just under its bottom edge.
    groundShadow(Offset(topLeft.x + size.width / 2f, topLeft.y + size.height * 1.04f), size.width * 0.6f, size.height * 0.14f, alpha = 0.26f)
    drawRect(
        brush = vGrad(Art.woodLight, Art.woodDark, topLeft.y, topLeft.y + size.height),
        topLeft = topLeft,
        size = size,
    )
    // The band thickness is 11% of the width and is also used for the vertical bands, so on tall
    // crates the bands are thinner relative to the height.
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

/**
 * Draws a four-pointed star from four cubics that run from top to right to bottom to left and
 * back. Each cubic bows close to the center, which makes the points sharp and the waist thin. A
 * zero or negative radius draws nothing.
 */
private fun DrawScope.drawSparkle(center: Offset, radius: Float, color: Color) {
    if (radius <= 0f) return
    val path = Path().apply {
        moveTo(center.x, center.y - radius)
        cubicTo(center.x + radius * 0.14f, center.y - radius * 0.18f,
            center.x + radius * 0.18f, center.y - radius * 0.14f, center.x + radius, center.y)
        cubicTo(center.x + radius * 0.18f, center.y + radius * 0.14f,
            center.x + radius * 0.14f, center.y + radius * 0.18f, center.x, center.y + radius)
        cubicTo(center.x - radius * 0.14f, center.y + radius * 0.18f,
            center.x - radius * 0.18f, center.y - radius * 0.14f, center.x - radius, center.y)
        cubicTo(center.x - radius * 0.18f, center.y - radius * 0.14f,
            center.x - radius * 0.14f, center.y - radius * 0.18f, center.x, center.y - radius)
        close()
    }
    drawPath(path, color)
}

/**
 * variant picks three independent things: variant % 3 chooses the ridge profile and lock height,
 * variant % 2 chooses mirroring, and variant % 4 sets the crack shift. Ordinal 5 gives profile 2,
 * mirrored, cracks shifted 0.07 and the lock at 0.58. Ordinal 4 gives profile 1, unmirrored, no
 * shift and the lock at 0.555.
 */
private fun DrawScope.drawRockWall(p: (Float, Float) -> Offset, s: (Float, Float) -> Size,
                                   w: Float, h: Float, phase: Float, variant: Int) {
    val v = variant % 3
    val profile = when (v) {
        0 -> listOf(0.05f to 0.24f, 0.24f to 0.09f, 0.58f to 0.07f, 0.92f to 0.22f)
        1 -> listOf(0.04f to 0.14f, 0.34f to 0.2f, 0.62f to 0.06f, 0.95f to 0.3f)
        else -> listOf(0.07f to 0.3f, 0.3f to 0.06f, 0.7f to 0.16f, 0.94f to 0.11f)
    }
    // Mirroring maps each profile x to 1 − x. It also moves the shaded side and the face highlight
    // to the other side.
    val flip = variant % 2 == 1
    // The ridge runs from (0.02, 0.86) through the four profile points to (0.98, 0.86) and closes
    // along the base.
    val mountain = Path().apply {
        val first = p(0.02f, 0.86f); moveTo(first.x, first.y)
        profile.forEach { pt ->
            val px = if (flip) 1f - pt.first else pt.first
            val pos = p(px, pt.second); lineTo(pos.x, pos.y)
        }
        val last = p(0.98f, 0.86f); lineTo(last.x, last.y)
        close()
    }
    // Six courses of four blocks over the wall's bounding box, clipped to the ridge.
    stoneCourses(mountain, Rect(p(0.02f, 0.07f), p(0.98f, 0.86f)),
        Art.stoneLight, Art.stoneDeep, rows = 6, cols = 4)
    // The shading, highlight and cracks below are clipped to the same ridge, so none of them
    // spills outside it.
    clipPath(mountain) {
        // Затенённая сторона скалы
        val shadedSide = Path().apply {
            // The dark quad covers about the right 0.34 of the wall, or the left part when
            // mirrored.
            val (a, b) = if (flip) 0.02f to 0.36f else 0.64f to 0.98f
            val top0 = p(a + 0.06f, 0.07f); moveTo(top0.x, top0.y)
            val top1 = p(b, 0.22f); lineTo(top1.x, top1.y)
            val low1 = p(b, 0.86f); lineTo(low1.x, low1.y)
            val low0 = p(a, 0.86f); lineTo(low0.x, low0.y)
            close()
        }
        drawPath(shadedSide, Art.shadow.copy(alpha = 0.32f))
        // Светлый блик на грани и трещины
        drawPath(Path().apply {
            val a = if (flip) 0.7f else 0.05f
            val p0 = p(a, 0.24f); moveTo(p0.x, p0.y)
            val p1 = p(a + 0.19f, 0.09f); lineTo(p1.x, p1.y)
            val p2 = p(a + 0.25f, 0.40f); lineTo(p2.x, p2.y)
            val p3 = p(a + 0.03f, 0.48f); lineTo(p3.x, p3.y); close()
        }, Color.White.copy(alpha = 0.10f))
        // shift is 0, 0.07, 0.14 or 0.21. It moves the first and third cracks right and the second
        // crack left by half as much.
        val shift = (variant % 4) * 0.07f
        listOf(Triple(0.16f + shift, 0.28f, 0.9f), Triple(0.44f - shift * 0.5f, 0.14f, 1.3f),
            Triple(0.30f + shift, 0.56f, 0.7f)).forEach { (x, y, len) ->
            val crack = Path().apply {
                val m0 = p(x, y); moveTo(m0.x, m0.y)
                val m1 = p(x + len * 0.06f, y + 0.10f); lineTo(m1.x, m1.y)
                val m2 = p(x + len * 0.03f, y + 0.22f); lineTo(m2.x, m2.y)
            }
            drawPath(crack, Art.stoneDeep.copy(alpha = 0.8f), style = Stroke(w * 0.012f))
        }
    }
    // Замок, встроенный в скалу
    val ro = 0.53f + (variant % 3) * 0.025f
    val cx = 0.5f
    groundShadow(p(cx, 0.84f), w * 0.17f, h * 0.035f, 0.30f)
    // The shackle is the upper half of an ellipse 0.21 of the width and height, centered at ro −
    // 0.105. Its ends therefore sit just above the body's top edge at ro − 0.10.
    drawArc(brush = vGrad(Art.metalLight, Art.metalDark, (p(0f, ro - 0.22f)).y, (p(0f, ro)).y),
        startAngle = 180f, sweepAngle = 180f, useCenter = false,
        topLeft = p(cx - 0.105f, ro - 0.21f), size = s(0.21f, 0.21f), style = Stroke(w * 0.042f))
    // The body spans 0.30 of the width and 0.25 of the height, starting at ro − 0.10.
    drawRoundRect(vGrad(Art.goldLight, Art.goldDark, (p(0f, ro - 0.10f)).y, (p(0f, ro + 0.15f)).y),
        topLeft = p(cx - 0.15f, ro - 0.10f), size = s(0.30f, 0.25f), cornerRadius = CornerRadius(w * 0.03f))
    drawRoundRect(Color.White.copy(alpha = 0.32f),
        topLeft = p(cx - 0.12f, ro - 0.07f), size = s(0.24f, 0.045f), cornerRadius = CornerRadius(w * 0.02f))
    // The keyhole is a circle at ro + 0.02 with a slot below it.
    drawCircle(Art.ink, h * 0.032f, p(cx, ro + 0.02f))
    drawRect(Art.ink, p(cx - 0.016f, ro + 0.02f), s(0.032f, 0.075f))
    // sweep repeats 1.4 times per unit of phase, and the shine shows only in the first half of
    // each repeat.
    val sweep = (phase * 1.4f) % 1f
    if (sweep < 0.5f) {
        // t maps that visible half to 0..1. The slanted line moves 0.30 of the width across the
        // lock, and its alpha sin(π·t)·0.3 is 0 at both ends, so it appears and disappears without
        // a jump.
        val t = sweep / 0.5f
        drawLine(Color.White.copy(alpha = sin(PI.toFloat() * t) * 0.3f),
            p(cx - 0.16f + t * 0.30f, ro - 0.10f), p(cx - 0.11f + t * 0.30f, ro + 0.15f),
            strokeWidth = w * 0.03f)
    }
}

// Building art: each building is painted in its lot's box with gradients, soft shapes,
// shading and a clean outline.

// ---- drawing helpers -------------------------------------------------------

// Faint clean outline tracing a polygon.
private fun DrawScope.outlinePoly(u: Float, vararg edges: Float) {
    // edges holds x, y pairs in units of u. The first pair starts the path, each later complete
    // pair adds a corner, and the path closes back to the start. At least two values are required,
    // and a trailing odd value is ignored.
    val path = Path()
    path.moveTo(edges[0] * u, edges[1] * u)
    var i = 2
    // The condition i + 1 < size stops before an incomplete pair.
    while (i + 1 < edges.size) { path.lineTo(edges[i] * u, edges[i + 1] * u); i += 2 }
    path.close()
    drawPath(path, Art.frameDeep.copy(alpha = 0.6f), style = Stroke(width = u * 0.012f))
}

/**
 * Places cobbles every 8 to just under 13 units along a row at height y, starting at x 4 and
 * stopping before w. All values are multiplied by u when drawn.
 */
private fun DrawScope.cobbleRow(u: Float, y: Float, w: Float) {
    var x = 4f
    while (x < w) {
        // The spacing comes from the position itself, so the pattern is the same on every frame.
        // For x 4 and y 0, 524 % 5 = 4 gives a step of 12, so the next cobble is at x 16.
        val d = 8f + ((x * 131f + y * 61f) % 5f)
        drawCircle(Art.stoneLight.copy(alpha = 0.5f), u * 0.085f, Offset(x * u, y * u))
        drawCircle(Art.stone, u * 0.085f, Offset((x + 0.05f) * u, (y + 0.02f) * u))
        x += d
    }
}

// -- a row of curb segments along the lower part of a building --
private fun DrawScope.drawConnection(dir: Int, u: Float, loopA: Float, px: Float, py: Float, w: Float, h: Float) {
    // a is the loop size in pixels. base is 4 units in from the lot's right edge (px + w), h3 sits
    // at 70% of the lot's height and top at 50%, all in u-scaled pixels.
    val a = u * loopA
    val base = px * u + w * u - u * 4f
    val h3 = py * u + h * u * 0.70f
    val top = py * u + h * u * 0.50f
    // A non-zero dir lays curbs from near, 0.72 of a block in from px, to base. dir 0 lays them
    // from x 0 to base.
    if (dir != 0) {
        val near = px * u + Lay.BLOCK_SIZE * u * 0.72f
        val len = base - near
        // Skipped when the run is 4 units or shorter.
        if (len > u * 4f) {
            val span = (h3 - top).coerceAtLeast(u * 6f)
            // One curb per 46 units of run, at least 1 and at most 4. A run of 150u gives 3 tiles
            // of 50u, each drawn 46u long.
            val nCurbs = (len / (u * 46f)).toInt().coerceIn(1, 4)
            repeat(nCurbs) { r ->
                val tile = len / nCurbs
                val xx = near + tile * r
                val segR = (tile - u * 4f).coerceAtLeast(u * 4f)
                drawRoundRect(Art.wallDeep, Offset(xx, h3), Size(segR, a * 0.22f), CornerRadius(a * 0.08f))
                drawRoundRect(Art.wallLight.copy(alpha = 0.6f), Offset(xx + u * 4f, h3 + span * 0.10f + if (dir == 1) a * 0.04f else 0f), Size((segR - u * 8f).coerceAtLeast(u * 2f), span * 0.14f), CornerRadius(a * 0.04f))
            }
        }
    } else if (base > 0f) {
        // With dir 0 the run starts at x 0, is used only when base is positive, and holds at most
        // 3 curbs. The highlight always takes the small a·0.04 lift that only dir 1 gets in the
        // branch above.
        val len = base
        val span = (h3 - top).coerceAtLeast(u * 6f)
        val nCurbs = (len / (u * 46f)).toInt().coerceIn(1, 3)
        repeat(nCurbs) { r ->
            val tile = len / nCurbs
            val xx = tile * r
            val segR = (tile - u * 4f).coerceAtLeast(u * 4f)
            drawRoundRect(Art.wallDeep, Offset(xx, h3), Size(segR, a * 0.22f), CornerRadius(a * 0.08f))
            drawRoundRect(Art.wallLight.copy(alpha = 0.6f), Offset(xx + u * 4f, h3 + span * 0.10f + a * 0.04f), Size((segR - u * 8f).coerceAtLeast(u * 2f), span * 0.14f), CornerRadius(a * 0.04f))
        }
    }
}

// a chunky, rounded, outlined pixel tree of the given scale
private fun DrawScope.pixelTree(u: Float, p: (Float, Float) -> Offset, s: (Float, Float) -> Size, cx: Float, baseY: Float, scale: Float) {
    // The trunk width is 16% of scale. The tree is a shadow oval, a dark trunk with a lighter
    // inner strip, a canopy of three overlapping circles, a dark under-leaf circle, a light
    // top-left circle, and faint outlines around the three canopy circles.
    val trunk = 0.16f * scale
    // ground shadow
    drawOval(Art.shadow.copy(alpha = 0.18f), p(cx + 0.01f, -0.008f), s(0.30f * scale, 0.06f * scale))
    // chunky trunk
    drawRoundRect(Art.frameDeep, p(cx - trunk / 2f, baseY - 0.32f * scale), s(trunk, 0.34f * scale), CornerRadius(u * 0.05f))
    drawRoundRect(Art.wood, p(cx - trunk / 2f + 0.04f * scale, baseY - 0.3f * scale), s(trunk * 0.5f, 0.3f * scale), CornerRadius(u * 0.04f))
    // a cluster of overlapping leafy circles for a lush, blocky canopy
    val leafyCx = cx + 0.005f
    // The canopy is centered 0.47·scale above baseY, just over the trunk top at 0.32·scale.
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
    drawCircle(Art.frameDeep.copy(alpha = 0.4f), 0.22f * scale, p(leafyCx + 0.13f * scale, leafyCy + 0.04f * scale), style = Stroke(u * 0.008f))
    drawCircle(Art.frameDeep.copy(alpha = 0.4f), 0.26f * scale, p(leafyCx + 0.01f, leafyCy - 0.06f * scale), style = Stroke(u * 0.008f))
}

// a block with a bright face, a shadowed side and a top highlight — chunky but clean
private fun DrawScope.face(u: Float, x: Float, y: Float, fw: Float, fh: Float, base: Color, hi: Color, lo: Color) {
    // lo fills the whole block first.
    drawRect(lo, Offset(x * u, y * u), Size(fw * u, fh * u))
    // base then covers all but a right-hand strip fh·0.07 wide, which stays in the lo color as the
    // shaded side. With fw 10 and fh 20, the strip is 1.4 units wide.
    drawRect(base, Offset(x * u, y * u), Size((fw - fh * 0.07f) * u, fh * u))
    // hi covers the top 11% of the height across the full width.
    drawRect(hi, Offset(x * u, y * u), Size(fw * u, fh * u * 0.11f))
}

// vertical shading over the whole building so it reads with depth
private fun DrawScope.depth(p: (Float, Float) -> Offset, s: (Float, Float) -> Size) {
    // Darkens the lower 60% of the scene, from y 0.4 down, with a gradient from transparent to 25%
    // black.
    drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.25f))), p(0f, 0.4f), s(1f, 0.6f))
}

// construction site: dashed plot outline, two posts, a flag on a pole and a loaded wheelbarrow
private fun DrawScope.drawConstructionSite(p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, phase: Float) {
    // soft shadow under the plot
    drawOval(vGrad(Art.shadow.copy(alpha = 0.45f), Art.shadow.copy(alpha = 0.12f), p(0f, 0.7f).y, p(0f, 0.86f).y), p(0.2f, 0.7f), s(0.58f, 0.16f))
    // dashed plot outline
    val dash = PathEffect.dashPathEffect(floatArrayOf(w * 0.05f, w * 0.035f), 0f)
    // Dashes are 5% of the width long with 3.5% gaps. The dashed rectangle spans x 0.16..0.82 and
    // y 0.44..0.84.
    drawRoundRect(Art.cream.copy(alpha = 0.6f), p(0.16f, 0.44f), s(0.66f, 0.4f), CornerRadius(0.03f * w), style = Stroke(width = w * 0.016f, pathEffect = dash))
    // two wooden posts
    for (fx in listOf(0.2f, 0.76f)) {
        // Posts at x 0.20 and 0.76 stand from y 0.50 down to the ground at 0.84, each with its own
        // shadow.
        groundShadow(p(fx + 0.02f, 0.84f), w * 0.05f, h * 0.016f, 0.3f)
        drawRect(hGrad(Art.woodMid, Art.woodDeep, p(fx, 0f).x, p(fx + 0.035f, 0f).x), p(fx, 0.5f), s(0.035f, 0.34f))
    }
    // flag pole
    groundShadow(p(0.36f, 0.85f), w * 0.05f, h * 0.015f, 0.3f)
    // The pole runs from y 0.22 down to 0.84.
    drawRect(hGrad(Art.woodLight, Art.woodDark, p(0.33f, 0f).x, p(0.36f, 0f).x), p(0.33f, 0.22f), s(0.028f, 0.62f))
    // flag waving with the animation phase
    val wave = sin(2f * phase * PI.toFloat()) * 0.03f
    // wave is ±0.03 of the height and has opposite signs at neighboring control points, so the
    // flag's edge ripples once per unit of phase.
    val flag = Path().apply {
        moveTo(p(0.355f, 0.23f).x, p(0.355f, 0.23f).y)
        cubicTo(
            p(0.46f, 0.26f + wave).x, p(0.46f, 0.26f + wave).y,
            p(0.52f, 0.32f - wave).x, p(0.52f, 0.32f - wave).y,
            p(0.6f, 0.3f + wave).x, p(0.6f, 0.3f + wave).y
        )
        lineTo(p(0.355f, 0.41f).x, p(0.355f, 0.41f).y)
        close()
    }
    drawPath(flag, vGrad(Art.roofLight, Art.roofDark, p(0f, 0.23f).y, p(0f, 0.41f).y))
    drawPath(flag, Art.roofDark.copy(alpha = 0.6f), style = Stroke(0.008f * w))
    // wheelbarrow (no bob or lift offset)
    val bob = 0f
    val lift = Offset.Zero
    groundShadow(p(0.7f, 0.845f), w * 0.14f, h * 0.025f, 0.28f)
    // The barrow tub is a trapezoid, wider at its top edge y 0.64 than at its bottom y 0.76.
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
        // The heap is a single mound curve, closed back along its base line.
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
    // Hub on the wheel.
    drawCircle(Art.metalLight.copy(alpha = 0.6f), h * 0.016f, p(0.66f, 0.8f) + lift)
    // The handle runs up and to the right from the tub's top edge.
    drawLine(Art.woodDark, p(0.84f, 0.66f) + lift, p(0.94f, 0.74f) + lift, w * 0.022f)
}

/** One saw blade: radially shaded disc, 12 teeth and a light ring. */
private fun DrawScope.drawSawBlade(c: Offset, r: Float, alpha: Float) {
    // The gradient's light center is offset up and left by 0.3·r and its radius is 1.7·r, so the
    // disc looks lit from the top left. alpha applies to every part, so a faded copy stays evenly
    // faded.
    drawCircle(
        Brush.radialGradient(
            listOf(Art.metalLight.copy(alpha = alpha), Art.metalDark.copy(alpha = alpha)),
            c - Offset(r * 0.3f, r * 0.3f), r * 1.7f,
        ),
        radius = r, center = c,
    )
    // Twelve teeth at 30° steps. Each tooth is a triangle from 0.96·r out to 1.2·r that spans 0.36
    // rad, about 21°.
    repeat(12) { t ->
        val a = t * 30f * PI.toFloat() / 180f
        val tooth = Path().apply {
            moveTo(c.x + cos(a) * r * 0.96f, c.y + sin(a) * r * 0.96f)
            lineTo(c.x + cos(a + 0.18f) * r * 1.2f, c.y + sin(a + 0.18f) * r * 1.2f)
            lineTo(c.x + cos(a + 0.36f) * r * 0.96f, c.y + sin(a + 0.36f) * r * 0.96f)
            close()
        }
        drawPath(tooth, Art.metal.copy(alpha = alpha))
    }
    // A light ring at 0.7·r, drawn with the same faded alpha.
    drawCircle(Art.metalLight.copy(alpha = alpha * 0.6f), radius = r * 0.7f, center = c,
        style = Stroke(r * 0.06f))
}

/** Sawmill: plank hall under a shingled roof, a log pile and spinning saw blades. */
internal fun DrawScope.drawSawmill(
    p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, phase: Float,
) {
    // base is the hall's shadow center on the ground line.
    val base = p(0.58f, 0.845f)
    groundShadow(base, w * 0.30f, h * 0.035f)
    // Low plank hall.
    plankWall(p(0.36f, 0.40f), s(0.46f, 0.44f), Art.woodLight, Art.woodDark, 5)
    // Posts at the hall's left and right edges.
    drawRect(Art.woodDeep, p(0.36f, 0.40f), s(0.032f, 0.44f))   // corner posts
    drawRect(Art.woodDeep, p(0.79f, 0.40f), s(0.032f, 0.44f))
    // Shingle roof.
    val roof = Path().apply {
        moveTo(p(0.30f, 0.43f).x, p(0.30f, 0.43f).y)
        lineTo(p(0.59f, 0.18f).x, p(0.59f, 0.18f).y)
        lineTo(p(0.88f, 0.43f).x, p(0.88f, 0.43f).y)
        close()
    }
    // Four shingle rows over the roof triangle's box. The two ridge lines drawn next edge the
    // slopes.
    shingledRoof(roof, Rect(p(0.30f, 0.18f), p(0.88f, 0.43f)), Art.roofLight, Art.roofDark, 4)
    drawLine(Art.roofDark, p(0.30f, 0.43f), p(0.59f, 0.18f), strokeWidth = w * 0.014f)
    drawLine(Art.roofDark, p(0.59f, 0.18f), p(0.88f, 0.43f), strokeWidth = w * 0.014f)
    // Door and knob.
    drawRect(
        vGrad(Art.woodDark, Art.woodDeep, p(0f, 0.60f).y, p(0f, 0.84f).y),
        topLeft = p(0.61f, 0.60f), size = s(0.15f, 0.24f),
    )
    drawCircle(Art.gold, radius = h * 0.012f, center = p(0.635f, 0.72f))
    // A lit window in the hall wall.
    window(p(0.42f, 0.5f), s(0.13f, 0.13f), Art.woodDeep, lit = true)
    // Log pile.
    log(p(0.10f, 0.79f), w * 0.085f, h * 0.042f)
    // Three logs: two on the ground and one resting on top between them.
    log(p(0.21f, 0.79f), w * 0.085f, h * 0.042f)
    log(p(0.155f, 0.715f), w * 0.085f, h * 0.042f)
    // Blade shaft and three blades.
    drawRect(vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.630f).y, p(0f, 0.680f).y),
        topLeft = p(0.12f, 0.630f), size = s(0.30f, 0.05f))
    // hub is the pivot for every blade rotation. discR is 13.5% of the scene height.
    val hub = p(0.27f, 0.55f)
    val discR = h * 0.135f
    // Blades are drawn back to front. i 0 has alpha 0.20 and trails the front blade by 18°; i 1
    // has alpha 0.36 and trails by 9°; i 2 is the opaque front blade at the full 360·phase, one
    // turn per unit of phase.
    listOf(0.20f, 0.36f, 1f).forEachIndexed { i, alpha ->
        // Two faded copies lag behind the opaque front blade.
        val angle = 360f * phase - (2 - i) * 9f
        // Rotating the transform around hub turns the teeth. The disc is centered on hub, so the
        // turn shows only through its teeth and its offset gradient.
        withTransform({ rotate(angle, pivot = hub) }, {
            drawSawBlade(hub, discR, alpha)
        })
    }
    // The hub caps are drawn after the blades and without rotation.
    drawCircle(Art.metalDeep, radius = discR * 0.22f, center = hub)
    drawCircle(Art.metalLight, radius = discR * 0.09f, center = hub)
    // Sawdust, drifting down past the shaft.
    repeat(5) { t ->
        val lt = (phase * 2.4f + t * 0.2f) % 1f
        // Five grains leave at angles from −52° to −108°. Because screen y grows downward, these
        // point upward, from up-right to slightly up-left. Each grain loops 2.4 times per unit of
        // phase, offset by 0.2.
        val a = (-52f - t * 14f) * PI.toFloat() / 180f
        // A grain moves out from 1.05 to 3.45 blade radii while lt²·0.42·h pulls it down, so its
        // path arcs over and falls. It fades out and shrinks to 60% as lt reaches 1.
        val dist = discR * (1.05f + 2.4f * lt)
        drawCircle(
            Art.cream.copy(alpha = 0.8f * (1f - lt)),
            radius = h * 0.011f * (1f - lt * 0.4f),
            center = Offset(hub.x + cos(a) * dist, hub.y + sin(a) * dist + lt * lt * h * 0.42f),
        )
    }
}

/**
 * Draws a stepped rock face on the right, fallen rocks at its base, and a pick swung around a
 * pivot at (0.22, 0.74) with a dust burst at each strike. animT is the scene phase.
 */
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
    // Seven courses of three blocks, clipped to the stepped face.
    stoneCourses(
        face, Rect(p(0.40f, 0.14f), p(1.00f, 0.86f)),
        Art.stoneLight, Art.stoneDeep, rows = 7, cols = 3
    )
    // The shading deepens toward the right edge, starting at x 0.62.
    clipPath(face) {
        drawRect(
            hGrad(Color.Transparent, Art.shadow.copy(alpha = 0.4f), p(0.62f, 0f).x, p(1.00f, 0f).x),
            p(0.40f, 0.14f), s(0.60f, 0.72f)
        )
        // dark strips along the ledges
        drawRect(Art.leafDark, p(0.58f, 0.512f), s(0.17f, 0.018f))
        // The two dark strips straddle the ledge at y 0.52 and the peak at y 0.14. The clip trims
        // whatever falls outside the face.
        drawRect(Art.leafDark, p(0.74f, 0.133f), s(0.24f, 0.02f))
    }

    // fallen rocks at the base
    listOf(
        Triple(0.26f, 0.79f, 0.075f),
        Triple(0.36f, 0.83f, 0.05f),
        Triple(0.15f, 0.83f, 0.04f)
    ).forEach { (rx, ry, sz) ->
        groundShadow(Offset(p(rx, ry + sz * 0.9f).x, p(rx, ry + sz * 0.9f).y), w * sz * 1.3f, h * sz * 0.35f, 0.3f)
        // Each rock is an irregular pentagon around (rx, ry). sz is its size in fractions of the
        // scene, stretched by width and height separately.
        val rock = Path().apply {
            moveTo(p(rx - sz, ry + sz * 0.6f).x, p(rx - sz, ry + sz * 0.6f).y)
            lineTo(p(rx - sz * 0.7f, ry - sz * 0.8f).x, p(rx - sz * 0.7f, ry - sz * 0.8f).y)
            lineTo(p(rx + sz * 0.5f, ry - sz).x, p(rx + sz * 0.5f, ry - sz).y)
            lineTo(p(rx + sz, ry + sz * 0.3f).x, p(rx + sz, ry + sz * 0.3f).y)
            lineTo(p(rx + sz * 0.3f, ry + sz * 0.8f).x, p(rx + sz * 0.3f, ry + sz * 0.8f).y)
            close()
        }
        // The gradient runs from the rock's top, ry − sz, to its bottom, ry + sz.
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
    // The pick falls during the first 22% of a loop and is raised over the remaining 78%. Loop
    // 0.11 gives swing 0.5.
    val swing = if (loop < 0.22f) 1f - (loop / 0.22f) else (loop - 0.22f) / 0.78f // 0=strike 1=raised
    val pivot = p(0.22f, 0.74f)
    // Fully raised is −24°. At swing 0.5 the angle is −24 + 23 = −1°.
    val angle = -24f + (1f - swing) * 46f // strike pose tilts ~+22°
    // The handle and head are drawn in unrotated fractions and turned together around the pivot.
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
        // The burst lasts while swing < 0.3, from loop about 0.154, through the strike at 0.22, to
        // about 0.454. k is 1 at the strike and 0 at both edges of that window.
        val k = 1f - (swing / 0.3f)
        val hit = p(0.40f, 0.72f)
        // Three dust puffs grow from 0.05 to 0.14 of the height, scaled by 1, 1.3 and 1.6, and
        // rise as k falls.
        repeat(3) { i ->
            drawCircle(
                Art.stoneLight.copy(alpha = 0.3f * k),
                radius = h * (0.05f + 0.09f * (1f - k)) * (1f + i * 0.3f),
                center = hit + Offset(-w * 0.02f * i, -h * 0.05f * (1f - k))
            )
        }
        // Five chips fly out at angles from −30° to −134°, travel up to 0.30 of the height, and
        // drop by (1 − k)²·0.22·h.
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

// Draws the goldmine: the stone hill, the mine mouth with its wooden frame, the rail,
// the mine cart loaded with gold and the animated gold sparkles.
private fun DrawScope.drawGoldmine(
    pointAt: (Float, Float) -> Offset,
    sizeAt: (Float, Float) -> Size,
    width: Float,
    height: Float,
    phase: Float,
) {
    // The hill is one cubic from (0.26, 0.86) to (1.00, 0.86), closed along the base.
    val mountain = Path().apply {
        moveTo(pointAt(0.26f, 0.86f).x, pointAt(0.26f, 0.86f).y)
        cubicTo(
            pointAt(0.28f, 0.20f).x, pointAt(0.28f, 0.20f).y,
            pointAt(0.92f, 0.20f).x, pointAt(0.92f, 0.20f).y,
            pointAt(1.00f, 0.86f).x, pointAt(1.00f, 0.86f).y
        )
        close()
    }
    // Six courses of four blocks inside the hill's box.
    stoneCourses(mountain, Rect(pointAt(0.26f, 0.16f), pointAt(1.00f, 0.86f)), Art.stoneLight, Art.stoneDeep, 6, 4)
    clipPath(mountain) {
        drawRect(
            hGrad(Color.White.copy(alpha = 0.10f), Art.shadow.copy(alpha = 0.38f), pointAt(0.26f, 0f).x, pointAt(1.0f, 0f).x),
            pointAt(0.26f, 0.16f),
            sizeAt(0.74f, 0.70f)
        )
        // A band between two curves across the hill top, drawn in leafDark inside the hill clip as
        // a cap.
        val leaf = Path().apply {
            moveTo(pointAt(0.26f, 0.42f).x, pointAt(0.26f, 0.42f).y)
            cubicTo(pointAt(0.34f, 0.20f).x, pointAt(0.34f, 0.20f).y, pointAt(0.86f, 0.20f).x, pointAt(0.86f, 0.20f).y, pointAt(1.0f, 0.44f).x, pointAt(1.0f, 0.44f).y)
            lineTo(pointAt(1.0f, 0.34f).x, pointAt(1.0f, 0.34f).y)
            cubicTo(pointAt(0.86f, 0.13f).x, pointAt(0.86f, 0.13f).y, pointAt(0.34f, 0.13f).x, pointAt(0.34f, 0.13f).y, pointAt(0.26f, 0.33f).x, pointAt(0.26f, 0.33f).y)
            close()
        }
        drawPath(leaf, Art.leafDark)
    }

    // The mine mouth has straight sides from the base up to y 0.56 and an arched top.
    val mouth = Path().apply {
        moveTo(pointAt(0.47f, 0.86f).x, pointAt(0.47f, 0.86f).y)
        lineTo(pointAt(0.47f, 0.56f).x, pointAt(0.47f, 0.56f).y)
        cubicTo(pointAt(0.54f, 0.38f).x, pointAt(0.54f, 0.38f).y, pointAt(0.74f, 0.38f).x, pointAt(0.74f, 0.38f).y, pointAt(0.80f, 0.56f).x, pointAt(0.80f, 0.56f).y)
        lineTo(pointAt(0.80f, 0.86f).x, pointAt(0.80f, 0.86f).y)
        close()
    }
    // A radial gradient centered in the opening.
    drawPath(mouth, Brush.radialGradient(listOf(Color(0xFF3A2A18), Color(0xFF0B0705)), center = pointAt(0.635f, 0.60f), radius = width * 0.22f))
    // The glow strength swings between 0.10 and 0.30 twice per unit of phase. It never reaches 0,
    // so the glow is always drawn.
    glow(pointAt(0.635f, 0.62f), width * 0.16f, Art.warmLight, strength = sin(4f * phase * PI.toFloat()) * 0.10f + 0.20f)

    // Frame posts at x 0.44 and 0.78, each 0.055 wide, run from y 0.52 to the ground.
    drawRect(hGrad(Art.woodLight, Art.woodDeep, pointAt(0.44f, 0f).x, pointAt(0.495f, 0f).x), pointAt(0.44f, 0.52f), sizeAt(0.055f, 0.34f))
    drawRect(hGrad(Art.woodLight, Art.woodDeep, pointAt(0.78f, 0f).x, pointAt(0.835f, 0f).x), pointAt(0.78f, 0.52f), sizeAt(0.055f, 0.34f))
    // The lintel spans both posts at y 0.47..0.53. Four bolts follow along it.
    drawRect(vGrad(Art.woodLight, Art.woodDark, pointAt(0f, 0.47f).y, pointAt(0f, 0.53f).y), pointAt(0.42f, 0.47f), sizeAt(0.43f, 0.06f))
    repeat(4) { index ->
        drawCircle(Art.metalDark, radius = height * 0.011f, center = pointAt(0.46f + index * 0.115f, 0.50f))
    }
    // Seven sleepers at x 0.01 + 0.09·i lie under a rail 0.62 wide and its highlight.
    repeat(7) { index ->
        drawRect(Art.woodDeep, pointAt(0.01f + index * 0.09f, 0.815f), sizeAt(0.045f, 0.026f))
    }
    drawRect(Art.metalDark, pointAt(0f, 0.81f), sizeAt(0.62f, 0.012f))
    drawRect(Art.metalLight.copy(alpha = 0.50f), pointAt(0f, 0.808f), sizeAt(0.62f, 0.004f))

    // The cart slides between x 0.05 and 0.39 on a sine, one round trip per unit of phase. Phase 0
    // gives 0.22 and phase 0.25 gives 0.39.
    val cartOffset = 0.05f + sin(phase * PI.toFloat() * 2.0f).let { ((it + 1f) / 2f) * 0.34f }
    groundShadow(pointAt(0.10f + cartOffset, 0.822f), width * 0.13f, height * 0.020f, alpha = 0.35f)
    // The cart body is a riveted plate. The nuggets, shadow and wheels are placed relative to
    // cartOffset so they move with it.
    metalPlate(pointAt(cartOffset, 0.65f), sizeAt(0.21f, 0.14f), radius = width * 0.018f, rivets = 3)
    // Each triple gives an x offset inside the cart, a y, and a radius as a fraction of the
    // height.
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
        // The wheel rotation uses the same sine as cartOffset, so the wheels turn 720° across the
        // 0.34 of travel and roll back when the cart does.
        rotate(degrees = 720f * ((sin(phase * 2f * PI.toFloat()) + 1f) / 2f), pivot = center) {
            drawCircle(vGrad(Art.metalDark, Art.metalDeep, center.y - radius, center.y + radius), radius, center)
            // Four lines through the center at 0°, 45°, 90° and 135° give eight spoke ends.
            repeat(4) { i ->
                val angle = i * 45f * PI.toFloat() / 180f
                drawLine(Art.metalLight.copy(alpha = 0.55f), center - Offset(cos(angle) * radius * 0.8f, sin(angle) * radius * 0.8f), center + Offset(cos(angle) * radius * 0.8f, sin(angle) * radius * 0.8f), strokeWidth = width * 0.008f)
            }
        }
        // The hub cap is drawn outside the rotate block, so it stays still.
        drawCircle(Art.metalLight, radius = radius * 0.20f, center = center)
    }

    // Three sparkles over the hill, each on its own loop offset by 0.33, repeating 1.6 times per
    // unit of phase.
    repeat(3) { index ->
        val timeline = ((phase * 1.6f) + index * 0.33f) % 1f
        // twinkle is sin(π·timeline), in 0..1, and scales the glow, the sparkle size and the alpha
        // together. At 0 the glow returns early, while the sparkle is drawn at 60% size with zero
        // alpha.
        val twinkle = sin(timeline * PI.toFloat())
        val position = pointAt(0.60f + index * 0.11f, 0.30f + index * 0.06f)
        glow(position, height * 0.07f * twinkle, Art.goldLight, strength = twinkle * 0.5f)
        drawSparkle(position, height * 0.032f * (0.6f + twinkle * 0.4f), Art.goldLight.copy(alpha = twinkle))
    }
}

// warehouse: corrugated roof + plank walls + crates ---------------------

private fun DrawScope.drawWarehouse(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    // groundY 0.845 is used for both shadows.
    val groundY = 0.845f
    groundShadow(p(0.56f, groundY), w * 0.34f, h * 0.035f)

    // The back hall's cream plank wall, with six boards.
    plankWall(p(0.26f, 0.38f), s(0.62f, 0.46f), Art.cream, Art.creamDark, 6)

    // corrugated metal roof
    val roof = Path().apply {
        moveTo(p(0.19f, 0.41f).x, p(0.19f, 0.41f).y)
        lineTo(p(0.57f, 0.16f).x, p(0.57f, 0.16f).y)
        lineTo(p(0.95f, 0.41f).x, p(0.95f, 0.41f).y)
        close()
    }
    // The roof fill and the corrugation are clipped to the triangle.
    clipPath(roof) {
        drawRect(
            vGrad(Art.metalLight, Art.metalDark, p(0f, 0.16f).y, p(0f, 0.41f).y),
            p(0.19f, 0.16f), s(0.76f, 0.25f),
        )
        // Seventeen ribs at 0.048 spacing run from x 0.19 to 0.958. The last one overhangs the
        // eave at 0.95 and is clipped. Even ribs are dark and odd ribs light.
        for (i in 0..16) {
            val x = i * 0.048f + 0.19f
            drawLine(
                if (i % 2 == 0) Art.metalDeep.copy(0.32f) else Color.White.copy(0.2f),
                p(x, 0.16f), p(x, 0.41f), strokeWidth = w * 0.012f,
            )
        }
    }
    // The eave line along the roof's base.
    drawLine(Art.metalDeep, p(0.19f, 0.41f), p(0.95f, 0.41f), strokeWidth = w * 0.014f)
    // A dark lintel over the box.
    drawRect(Art.metalDark, p(0.41f, 0.485f), s(0.32f, 0.02f))

    // main wooden box
    plankWall(p(0.43f, 0.51f), s(0.28f, 0.33f), Art.woodLight, Art.woodDark, 4)
    // Two diagonals cross on the box face as braces.
    drawLine(Art.woodDeep, p(0.43f, 0.84f), p(0.71f, 0.51f), strokeWidth = w * 0.018f) // cross brace
    drawLine(Art.woodDeep, p(0.43f, 0.51f), p(0.71f, 0.84f), strokeWidth = w * 0.018f)
    drawRect(Art.metalDeep, p(0.555f, 0.66f), s(0.033f, 0.05f)) // door handle
    drawRect(Art.cream, p(0.77f, 0.55f), s(0.07f, 0.09f))       // window
    // Three lines across the small window.
    for (i in 0..2) drawLine(Art.ink.copy(0.45f), p(0.785f, 0.575f + i * 0.02f), p(0.825f, 0.575f + i * 0.02f), strokeWidth = w * 0.006f)

    // side crate pile
    crate(p(0.02f, 0.66f), s(0.2f, 0.18f))
    // The smaller crate is drawn second, so it sits on top of the pile.
    crate(p(0.04f, 0.5f), s(0.16f, 0.15f))

    // The silo spans x 0.86..0.98 and y 0.63..0.84.
    val silo = 0.86f
    groundShadow(p(silo + 0.055f, groundY), w * 0.09f, h * 0.02f, 0.28f)
    drawRoundRect(
        hGrad(Art.woodLight, Art.woodDeep, p(silo, 0f).x, p(silo + 0.12f, 0f).x),
        p(silo, 0.63f), s(0.12f, 0.21f), cornerRadius = CornerRadius(w * 0.02f),
    )
    // Two hoops around the silo.
    for (fy in listOf(0.67f, 0.78f)) drawRect(Art.metalDark, p(silo, fy), s(0.12f, 0.016f))
}

/* ---------------- Workshop ---------------- */

private fun DrawScope.drawWorkshop(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    // Shadow
    groundShadow(p(0.68f, 0.845f), w * 0.28f, h * 0.032f)

    // Forge block (right)
    stoneCoursesRect(
        Rect(p(0.46f, 0.34f), p(0.96f, 0.84f)),
        Color(0xFFB4614A),
        Color(0xFF6E3323),
        rows = 8,
        cols = 5,
    )
    // The roof triangle spans x 0.41..1.01. The right eave reaches just past the scene, where the
    // scene clip cuts it off.
    val roof = Path().apply {
        moveTo(p(0.41f, 0.37f).x, p(0.41f, 0.37f).y)
        lineTo(p(0.71f, 0.15f).x, p(0.71f, 0.15f).y)
        lineTo(p(1.01f, 0.37f).x, p(1.01f, 0.37f).y)
        close()
    }
    shingledRoof(roof, Rect(p(0.41f, 0.15f), p(1.01f, 0.37f)),
        Art.roofLight, Art.roofDark, rows = 3)
    // A lit window in the brick wall.
    window(p(0.72f, 0.46f), s(0.17f, 0.16f), Art.woodDeep, true)

    // Anvil shape (left of the forge)
    val anvil = Path().apply {
        // The anvil outline has a flat base, a horn ending in the point at x 0.44, and a face on
        // top at y 0.555.
        moveTo(p(0.06f, 0.65f).x, p(0.06f, 0.65f).y)
        lineTo(p(0.34f, 0.65f).x, p(0.34f, 0.65f).y)
        lineTo(p(0.44f, 0.60f).x, p(0.44f, 0.60f).y)
        lineTo(p(0.35f, 0.59f).x, p(0.35f, 0.59f).y)
        lineTo(p(0.33f, 0.555f).x, p(0.33f, 0.555f).y)
        lineTo(p(0.09f, 0.555f).x, p(0.09f, 0.555f).y)
        close()
    }
    // The anvil is filled first, then given a highlight along its face, then outlined.
    drawPath(anvil, vGrad(Art.metal, Art.metalDeep, p(0f, 0.55f).y, p(0f, 0.66f).y))
    drawLine(
        Art.metalLight, p(0.09f, 0.559f), p(0.33f, 0.559f), strokeWidth = h * 0.010f
    )
    drawPath(anvil, Art.metalDeep, style = Stroke(width = w * 0.008f))
    // Anvil stand
    drawRect(
        vGrad(Art.metal, Art.metalDeep, p(0f, 0.65f).y, p(0f, 0.72f).y),
        topLeft = p(0.16f, 0.65f),
        size = s(0.11f, 0.07f),
    )
    // Anvil block
    drawRect(
        vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.72f).y, p(0f, 0.84f).y),
        topLeft = p(0.10f, 0.72f),
        size = s(0.24f, 0.12f),
    )
    // A second shadow under the anvil's wooden block.
    groundShadow(p(0.22f, 0.845f), w * 0.17f, h * 0.025f, alpha = 0.3f)

    // Fire
    val glowPulse = 0.5f + 0.5f * sin(phase * 4f * PI.toFloat())
    // glowPulse goes from 0 to 1 twice per unit of phase, so the glow strength runs from 0.32 to
    // 0.54.
    glow(p(0.21f, 0.552f), h * 0.13f, Art.flame, 0.32f + 0.22f * glowPulse)
    // A glowing bar on the anvil face marks the hot metal the hammer strikes.
    drawRoundRect(
        hGrad(Art.flameHot, Art.flameDeep, p(0.15f, 0f).x, p(0.28f, 0f).x),
        topLeft = p(0.15f, 0.534f),
        size = s(0.13f, 0.022f),
        cornerRadius = CornerRadius(w * 0.01f),
    )

    // strike drops from 1 to 0 over the first fifth of the cycle (the blow),
    // then climbs back to 1 over the rest (raising the hammer).
    val cycle = (phase % 1f)
    // Cycle 0.1 gives strike 0.5 on the way down, and cycle 0.6 gives 0.5 again on the way up.
    val strike = if (cycle < 0.2f) 1f - (cycle / 0.2f) else (cycle - 0.2f) / 0.8f

    // Hammer, rotated around its grip.
    val pivot = p(0.30f, 0.50f)
    // The hammer angle is built from this resting angle plus a swing that depends on strike.
    val hang = 6f                        // angle at the moment of impact
    val swing = -78f * strike            // raised by up to 78° between blows
    // The angle is 6° at impact and −72° when fully raised. Strike 0.5 gives 6 − 39 = −33°.
    val angle = hang + swing
    val handleWidth = w * 0.032f
    // The handle and head are laid out in unrotated fractions and turned together around the grip.
    withTransform({ rotate(angle, pivot) }) {
        drawLine(
            brush = Brush.linearGradient(
                listOf(Art.woodLight, Art.woodDark), pivot, p(0.04f, 0.38f)
            ),
            start = pivot, end = p(0.04f, 0.38f), strokeWidth = handleWidth,
        )
        // Head at the end of the handle
        drawRoundRect(
            vGrad(Art.metalLight, Art.metalDeep, p(0f, 0.29f).y, p(0f, 0.41f).y),
            topLeft = p(-0.02f, 0.29f),
            size = s(0.15f, 0.12f),
            cornerRadius = CornerRadius(w * 0.014f),
        )
        drawRect(
            Color.White.copy(alpha = 0.32f),
            topLeft = p(-0.01f, 0.30f),
            size = s(0.12f, 0.02f),
        )
    }

    // Sparks at the moment of impact
    if (strike < 0.22f) {
        // Sparks show while strike < 0.22, from cycle about 0.156 to about 0.376. k peaks at 1 at
        // impact, cycle 0.2.
        val k = 1f - strike / 0.22f
        val hit = p(0.21f, 0.545f)
        glow(hit, h * 0.20f * k, Art.emberCore, 0.55f * k)
        // Seven sparks fly at angles from −24° to −150°. i % 3 picks one of three lengths and i %
        // 2 alternates the colors.
        repeat(7) { i ->
            val ang = (-24f - i * 21f) * PI.toFloat() / 180f
            val len = 0.42f * h * (0.6f + 0.2f * (i % 3))
            val pr = (1f - k)
            val cx = hit.x + cos(ang) * len * pr
            // pr is 0 at impact and grows as k falls. pr²·0.75·h pulls each spark down, so its
            // path curves.
            val cy = hit.y + sin(ang) * len * pr + pr * pr * h * 0.75f
            drawCircle(
                (if (i % 2 == 0) Art.emberCore else Art.flameHot).copy(alpha = k),
                radius = h * 0.012f * k, center = Offset(cx, cy),
            )
        }
    }
}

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
        // The tower is a trapezoid, 0.42 wide at its base and 0.26 at its top.
        moveTo(p(0.34f, 0.86f).x, p(0.34f, 0.86f).y)
        lineTo(p(0.42f, 0.28f).x, p(0.42f, 0.28f).y)
        lineTo(p(0.68f, 0.28f).x, p(0.68f, 0.28f).y)
        lineTo(p(0.76f, 0.86f).x, p(0.76f, 0.86f).y)
        close()
    }
    // Eight courses of three blocks.
    stoneCourses(
        body, Rect(p(0.34f, 0.28f), p(0.76f, 0.86f)),
        Art.stoneLight, Art.stoneDark, 8, 3,
    )
    // Cylindrical shading: a horizontal gradient from the lit to the shaded side.
    clipPath(body) {
        // Light on the left, shade on the right, across the whole tower.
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
    // Four dark notches under the parapet band, at x 0.39 + 0.09·i.
    for (i in 0..3) {
        drawRect(
            color = Art.stoneDark,
            topLeft = p(0.39f + i * 0.09f, 0.29f),
            size = s(0.03f, 0.03f),
        )
    }
    // Four merlons, 0.06 wide at x 0.37 + 0.09·i, stand on the band from y 0.13 to 0.21.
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
        // The door has straight sides up to y 0.71 and a curved top pulled toward y 0.64 by its
        // control points.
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
    drawPath(
        path = door,
        color = Art.woodDeep, style = Stroke(w * 0.01f),
    )
    // Door handle.
    drawCircle(Art.gold, h * 0.011f, p(0.60f, 0.78f))

    // Rotating lantern beam.
    val lanternPivot = p(0.55f, 0.17f)
    // sweep eases from 0 to 1 and back to 0 once per unit of t, moving slowest at both ends.
    val sweep = (0.5f - 0.5f * cos(2f * PI.toFloat() * t)) // 0..1
    // The beam turns from −58° at t 0 to +20° at t 0.5 and back. At t 0.25, sweep is 0.5 and the
    // angle −19°.
    val angle = -58f + 78f * sweep
    rotate(angle, pivot = lanternPivot) {
        // A wedge reaching 0.66 of the width to the right of the lantern, 0.34 of the height tall
        // at its far end, fading to transparent toward that end.
        val beam = Path().apply {
            moveTo(lanternPivot.x, lanternPivot.y)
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
    // The glow and lantern core are drawn after the beam and without rotation, so they cover the
    // beam's apex.
    glow(lanternPivot, h * 0.14f, Art.warmLight, 0.65f)
    drawCircle(Art.emberCore, h * 0.03f, lanternPivot)
}

// ----------------------------------------------------------------------------
// Per-building drawing
// ----------------------------------------------------------------------------

private fun DrawScope.drawMarket(p: (Float, Float) -> Offset, s: (Float, Float) -> Size, w: Float, h: Float, t: Float) {
    // A wide shadow under the whole stall.
    groundShadow(p(0.5f, 0.845f), w * 0.38f, h * 0.03f)
    // two poles
    for (x in listOf(0.13f, 0.83f)) {
        // Poles at x 0.13 and 0.83 stand from y 0.36 to the ground.
        drawRect(hGrad(Art.woodLight, Art.woodDeep, p(x, 0f).x, p(x + 0.035f, 0f).x), topLeft = p(x, 0.36f), size = s(0.035f, 0.48f))
    }
    // striped awning (clipped to a sagging arc)
    val shape = Path().apply {
        // The awning is a band between two matching arcs 0.08 apart, and the stripes are clipped
        // to it.
        moveTo(p(0.1f, 0.36f).x, p(0.1f, 0.36f).y)
        cubicTo(p(0.3f, 0.2f).x, p(0.3f, 0.2f).y, p(0.7f, 0.2f).x, p(0.7f, 0.2f).y, p(0.9f, 0.36f).x, p(0.9f, 0.36f).y)
        lineTo(p(0.9f, 0.44f).x, p(0.9f, 0.44f).y)
        cubicTo(p(0.7f, 0.28f).x, p(0.7f, 0.28f).y, p(0.3f, 0.28f).x, p(0.3f, 0.28f).y, p(0.1f, 0.44f).x, p(0.1f, 0.44f).y)
        close()
    }
    clipPath(shape) {
        // Seven stripes, each 0.8/7 ≈ 0.114 wide, alternate between roof and cream colors. Each
        // rect covers the awning's full height.
        val n = 7
        for (i in 0 until n) {
            val x0 = 0.1f + i * (0.8f / n)
            val c = if (i % 2 == 0) Art.roofLight else Art.cream
            val cd = if (i % 2 == 0) Art.roofDark else Art.creamDark
            drawRect(vGrad(c, cd, p(0f, 0.2f).y, p(0f, 0.44f).y), topLeft = p(x0, 0.18f), size = s(0.8f / n, 0.28f))
        }
    }
    // pom-poms along the front edge
    for (i in 0 until 7) {
        val bx = 0.155f + i * 0.114f
        // Seven pom-poms along the lower edge at 0.114 spacing. sin(i·0.9) shifts each one up or
        // down by up to 0.026, a fixed pattern not tied to t.
        val by = 0.412f + sin(i * 0.9f) * 0.026f
        drawCircle(if (i % 2 == 0) Art.roof else Art.creamDark, radius = h * 0.024f, center = p(bx, by))
    }
    // counter
    drawRect(vGrad(Art.woodLight, Art.woodDark, p(0f, 0.60f).y, p(0f, 0.66f).y), topLeft = p(0.14f, 0.60f), size = s(0.72f, 0.06f))
    // The front skirt of the counter.
    drawRect(vGrad(Art.roof.copy(alpha = 0.9f), Art.roofDark, p(0f, 0.66f).y, p(0f, 0.78f).y), topLeft = p(0.16f, 0.66f), size = s(0.68f, 0.12f))
    // produce and a sack
    val eggSpots = floatArrayOf(0.24f, 0.32f, 0.28f)
    // eggSpots holds x positions. The third item sits higher, at y 0.532, on top of the other two.
    for ((i, ex) in eggSpots.withIndex()) {
        val c = p(ex, if (i == 2) 0.532f else 0.565f)
        val rr = h * 0.040f
        drawCircle(Brush.radialGradient(listOf(Color(0xFFE8564A), Color(0xFF8E2A22)), center = c - Offset(rr * 0.4f, rr * 0.4f), radius = rr * 2f), radius = rr, center = c)
        drawCircle(Color.White.copy(alpha = 0.5f), radius = rr * 0.24f, center = c - Offset(rr * 0.35f, rr * 0.4f))
        drawLine(Art.leafDark, c - Offset(0f, rr * 0.9f), c - Offset(-rr * 0.2f, rr * 1.35f), strokeWidth = w * 0.008f)
    }
    // The sack is a single cubic closed along its base at y 0.60, with a tie line across its neck.
    val sack = Path().apply {
        val x = 0.44f; val y = 0.600f
        moveTo(p(x, y).x, p(x, y).y)
        cubicTo(p(0.42f, 0.5f).x, p(0.42f, 0.5f).y, p(0.56f, 0.5f).x, p(0.56f, 0.5f).y, p(0.54f, 0.600f).x, p(0.54f, 0.600f).y)
        close()
    }
    drawPath(sack, vGrad(Art.creamDark, Art.woodDark, p(0f, 0.5f).y, p(0f, 0.60f).y))
    drawLine(Art.woodDeep, p(0.455f, 0.525f), p(0.535f, 0.525f), strokeWidth = w * 0.010f)
    // small crate
    crate(p(0.62f, 0.48f), s(0.17f, 0.12f))
    // floating coin
    val coinProgress = t % 1f
    // arc is a parabola: 0 at progress 0 and at the wrap, 1 at progress 0.5. Progress 0.25 gives
    // 0.75.
    val arc = 4f * coinProgress * (1f - coinProgress)
    // The coin rises from y 0.585 to 0.385 at the top of each hop.
    val cy = 0.585f - arc * 0.20f
    val coinC = p(0.72f, cy)
    val r = h * 0.050f
    // |cos(6π·progress)| reaches 0 six times per hop as the coin spins. sq is its visible width
    // fraction: 1 face-on, 0 edge-on.
    val sq = abs(cos(coinProgress * 3f * 2f * Math.PI.toFloat()))
    // drop shadow shrinks as the coin rises
    drawOval(Art.shadow.copy(alpha = 0.30f * (1f - arc * 0.75f)), topLeft = p(0.72f, 0.585f + 0.012f) - Offset(r * (1f - arc * 0.5f), r * 0.24f), size = Size(r * 2f * (1f - arc * 0.5f), r * 0.48f))
    // The glow appears only once the coin is clearly airborne, above arc 0.05.
    if (arc > 0.05f) glow(coinC, r * 2.2f, Art.goldLight, arc * 0.24f)
    // The coin face is squashed horizontally by sq.
    drawOval(hGrad(Art.goldLight, Art.goldDark, coinC.x - r * sq, coinC.x + r * sq), topLeft = Offset(coinC.x - r * sq, coinC.y - r), size = Size(r * 2f * sq, r * 2f))
    // The inner rim ring is skipped when the coin is near edge-on, at sq 0.35 or less.
    if (sq > 0.35f) drawOval(Art.goldDark.copy(alpha = 0.7f), topLeft = Offset(coinC.x - r * sq * 0.6f, coinC.y - r * 0.6f), size = Size(1.2f * r * sq, 1.2f * r), style = Stroke(width = w * 0.008f))
}

// Draws the forge: stone body and chimney, the glowing hearth, the flames, the rising embers and the smoke.
private fun DrawScope.drawForge(
    p: (Float, Float) -> Offset, sz: (Float, Float) -> Size, w: Float, h: Float, t: Float,
) {
    // The horizontal center shared by the hearth, flames, glow and shadow.
    val cx = 0.52f
    groundShadow(p(cx, 0.845f), w * 0.30f, h * 0.032f)
    // forge body and chimney
    stoneCoursesRect(Rect(p(0.24f, 0.34f), p(0.82f, 0.85f)), Art.stoneLight, Art.stoneDeep, 6, 4)
    // The chimney is a narrower stone stack at x 0.62..0.77 whose lower end overlaps the forge
    // top. A dark cap follows.
    stoneCoursesRect(Rect(p(0.62f, 0.10f), p(0.77f, 0.36f)), Art.stoneLight, Art.stoneDark, 4, 2)
    drawRect(Art.stoneDeep, p(0.59f, 0.070f), sz(0.21f, 0.042f))
    // hearth opening
    val mouth = Path().apply {
        moveTo(p(0.34f, 0.85f).x, p(0.34f, 0.85f).y)
        lineTo(p(0.34f, 0.60f).x, p(0.34f, 0.60f).y)
        cubicTo(p(0.39f, 0.46f).x, p(0.39f, 0.46f).y, p(0.65f, 0.46f).x, p(0.65f, 0.46f).y,
            p(0.70f, 0.60f).x, p(0.70f, 0.60f).y)
        lineTo(p(0.70f, 0.85f).x, p(0.70f, 0.85f).y); close()
    }
    drawPath(mouth, Brush.radialGradient(listOf(Art.flameDeep.copy(alpha = 0.85f), Color(0xFF190A04)),
        center = p(cx, 0.80f), radius = w * 0.28f))
    // heat ranges from 0.10 to 1.00, three times per unit of t, so the hearth glow strength runs
    // from 0.40 to 0.58.
    val heat = sin(t * 6f * PI.toFloat()) * 0.45f + 0.55f
    glow(p(cx, 0.79f), w * 0.30f, Art.flame, 0.38f + heat * 0.2f)
    // A hot oval ember bed on the hearth floor.
    drawOval(Brush.radialGradient(listOf(Art.emberCore, Art.flameDeep.copy(alpha = 0f)),
        center = p(cx, 0.815f), radius = w * 0.17f), topLeft = p(0.36f, 0.775f), size = sz(0.32f, 0.080f))

    // layered flickering flames
    for (i in 0 until 3) {
        // Three flame columns at x 0.42, 0.51 and 0.60, with loops offset by 0.31 and running 2.2
        // times per unit of t.
        val phase = (t * 2.2f + i * 0.31f) % 1f
        // The height mixes a slow swell with a 7× flicker. At a loop value of 0.5 it is 0.15 +
        // 0.13 − 0.02 = 0.26 of the height.
        val fh = 0.15f + sin(phase * PI.toFloat()) * 0.13f + sin(phase * 7f * PI.toFloat()) * 0.02f
        val fx = 0.42f + i * 0.09f
        val sway = sin((i + phase) * 2f * PI.toFloat()) * 0.012f
        // Three nested flames per column, at full height, 62% and 30%. Each smaller flame is
        // hotter in color and sways less.
        drawFlame(p, fx, 0.81f, fh, sway, Art.flame, Art.flameDeep)
        drawFlame(p, fx, 0.81f, fh * 0.62f, sway * 0.7f, Art.flameHot, Art.flame)
        drawFlame(p, fx, 0.81f, fh * 0.30f, sway * 0.4f, Art.emberCore, Art.flameHot)
    }
    // embers rising
    for (i in 0 until 4) {
        // Four embers rise from y 0.62 to 0.32 while wobbling 0.03 sideways, fading and shrinking
        // to half size.
        val phase = (t * 1.5f + i * 0.25f) % 1f
        val ex = 0.44f + i * 0.05f + sin(phase * 4f * PI.toFloat()) * 0.03f
        val ey = 0.62f - phase * 0.30f
        drawCircle(Art.flameHot.copy(alpha = (1f - phase) * 0.85f), radius = h * 0.009f * (1f - phase * 0.5f),
            center = p(ex, ey))
    }
    // smoke
    for (i in 0 until 4) {
        // Four puffs at quarter offsets, one loop per unit of t. Each drifts about 0.10 right and
        // 0.055 up from the chimney top.
        val phase = (t + i * 0.25f) % 1f
        val sx = 0.695f + phase * 0.10f + sin(phase * 3f) * 0.015f
        val sy = 0.07f - phase * 0.055f
        // The radius grows from 0.026 to 0.098 of the height while alpha falls from 0.40 to 0.
        val sr = h * (0.026f + phase * 0.072f)
        val a = (1f - phase) * 0.40f
        val c = p(sx, sy)
        drawCircle(Art.stoneLight.copy(alpha = a), radius = sr, center = c)
        drawCircle(Art.stoneLight.copy(alpha = a * 0.7f), radius = sr * 0.72f, center = c + Offset(sr * 0.5f, sr * 0.2f))
    }
}

/**
 * The flame's base runs from cx − 0.035 to cx + 0.035 at baseY, and its tip is at (cx + sway,
 * baseY − rel). rel and sway are fractions of the scene, so rel 0.26 makes a flame 26% of the
 * scene height tall.
 */
private fun DrawScope.drawFlame(
    p: (Float, Float) -> Offset,
    cx: Float, baseY: Float, rel: Float, sway: Float, colOuter: Color, colInner: Color,
) {
    val flame = Path().apply {
        moveTo(p(cx - 0.035f, baseY).x, p(cx - 0.035f, baseY).y)
        cubicTo(p(cx - 0.055f, baseY - rel * 0.45f).x, p(cx - 0.055f, baseY - rel * 0.45f).y,
            p(cx + 0.020f + sway, baseY - rel * 0.60f).x, p(cx + 0.020f + sway, baseY - rel * 0.60f).y,
            p(cx + sway, baseY - rel).x, p(cx + sway, baseY - rel).y)
        cubicTo(p(cx + 0.055f + sway, baseY - rel * 0.55f).x, p(cx + 0.055f + sway, baseY - rel * 0.55f).y,
            p(cx + 0.062f, baseY - rel * 0.22f).x, p(cx + 0.062f, baseY - rel * 0.22f).y,
            p(cx + 0.035f, baseY).x, p(cx + 0.035f, baseY).y)
        close()
    }
    // The gradient puts colInner at the tip and colOuter at the base.
    drawPath(flame, vGrad(colInner, colOuter, p(0f, baseY - rel).y, p(0f, baseY).y))
}

// ── Tavern: half-timbered house with a swinging sign ──
private fun DrawScope.drawTavern(
    p: (Float, Float) -> Offset,
    s: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float
) {
    // Shadow under the house.
    groundShadow(p(0.42f, 0.845f), w * 0.30f, h * 0.032f)

    // Walls
    drawRect(
        vGrad(Art.cream, Art.creamDark, p(0f, 0.38f).y, p(0f, 0.84f).y),
        topLeft = p(0.16f, 0.38f), size = s(0.54f, 0.46f)
    )
    // The beam width is used for the diagonal braces.
    val beam = w * 0.022f
    // Horizontal beams
    drawRect(Art.woodDark, p(0.16f, 0.38f), s(0.54f, 0.028f))
    drawRect(Art.woodDark, p(0.16f, 0.58f), s(0.54f, 0.024f))
    drawRect(Art.woodDark, p(0.16f, 0.812f), s(0.54f, 0.028f))
    // Vertical beams
    for (bx in listOf(0.16f, 0.420f, 0.678f)) {
        // Vertical posts at the left, middle and right of the wall.
        drawRect(Art.woodDark, p(bx, 0.38f), s(0.022f, 0.46f))
    }
    // Diagonal braces
    drawLine(Art.woodDark, p(0.19f, 0.575f), p(0.40f, 0.412f), strokeWidth = beam)
    // Two mirrored diagonal braces in the upper storey.
    drawLine(Art.woodDark, p(0.46f, 0.412f), p(0.67f, 0.575f), strokeWidth = beam)

    // Shingled roof
    val roof = Path().apply {
        moveTo(p(0.09f, 0.41f).x, p(0.09f, 0.41f).y)
        lineTo(p(0.43f, 0.140f).x, p(0.43f, 0.140f).y)
        lineTo(p(0.77f, 0.41f).x, p(0.77f, 0.41f).y)
        close()
    }
    // Four shingle rows, with an eave line below them.
    shingledRoof(roof, Rect(p(0.09f, 0.14f), p(0.77f, 0.41f)), Art.roofLight, Art.roofDark, rows = 4)
    drawLine(Art.woodDeep, p(0.09f, 0.41f), p(0.77f, 0.41f), strokeWidth = w * 0.016f)

    // Heavy doors
    drawRect(
        vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.600f).y, p(0f, 0.84f).y),
        topLeft = p(0.34f, 0.600f), size = s(0.17f, 0.240f)
    )
    // Three plank seams across the door at 0.057 spacing.
    repeat(3) { i ->
        drawLine(
            Art.woodDeep,
            p(0.34f + 0.057f * i, 0.600f), p(0.34f + 0.057f * i, 0.840f),
            strokeWidth = w * 0.008f
        )
    }
    // A metal strap and a knob on the door.
    drawRect(Art.metalDark, p(0.34f, 0.645f), s(0.17f, 0.012f))
    drawCircle(Art.gold, radius = h * 0.013f, center = p(0.485f, 0.730f))

    // Lit window
    window(p(0.210f, 0.460f), s(0.140f, 0.130f), Art.woodDeep, lit = true)

    // Hanging lantern
    val flicker = 0.75f + 0.25f * sin(phase * 8f * PI.toFloat())
    // flicker runs from 0.5 to 1.0 four times per unit of phase. It drives both the lantern glow,
    // up to 0.45 strength, and the glass brightness.
    drawLine(Art.metalDeep, p(0.545f, 0.545f), p(0.545f, 0.600f), strokeWidth = w * 0.008f)
    glow(p(0.545f, 0.635f), h * 0.110f, Art.warmLight, flicker * 0.45f)
    drawRoundRect(Art.metalDeep, p(0.515f, 0.600f), s(0.060f, 0.072f), CornerRadius(w * 0.008f))
    // The lit glass inside the lantern frame, with alpha equal to flicker.
    drawRect(Art.warmLight.copy(alpha = flicker), p(0.524f, 0.612f), s(0.042f, 0.048f))

    // Swinging sign board
    drawRect(
        vGrad(Art.woodMid, Art.woodDeep, p(0f, 0.280f).y, p(0f, 0.308f).y),
        topLeft = p(0.700f, 0.280f), size = s(0.200f, 0.028f)
    )
    // The sign swings around the end of its bracket.
    val pivot = p(0.870f, 0.310f)
    // The sign swings ±9°, once per unit of phase.
    val angle = sin(phase * 2f * PI.toFloat()) * 9f
    withTransform({ rotate(angle, pivot) }) {
        // Three chain rings hang below the pivot and turn with the sign.
        for (i in 0..2) {
            drawCircle(
                Art.metalDark, radius = h * 0.011f,
                center = p(0.870f, 0.325f + 0.022f * i), style = Stroke(w * 0.006f)
            )
        }
        // The board is 0.29 wide, from x 0.72 to 1.01, so at rest its right end extends past the
        // scene edge.
        val sign = Rect(p(0.720f, 0.390f), s(0.290f, 0.210f))
        drawRoundRect(
            vGrad(Art.woodLight, Art.woodDark, p(0f, 0.390f).y, p(0f, 0.600f).y),
            sign.topLeft, sign.size, CornerRadius(w * 0.022f)
        )
        drawRoundRect(
            Art.woodDeep, sign.topLeft, sign.size, CornerRadius(w * 0.022f),
            style = Stroke(w * 0.012f)
        )
        // A gold mug, with foam on top and a handle arc on its right.
        val mug = Rect(p(0.790f, 0.455f), s(0.100f, 0.100f))
        drawRoundRect(
            vGrad(Art.goldLight, Art.goldDark, p(0f, 0.455f).y, p(0f, 0.555f).y),
            mug.topLeft, mug.size, CornerRadius(w * 0.012f)
        )
        drawRoundRect(Art.cream, p(0.785f, 0.435f), s(0.110f, 0.032f), CornerRadius(w * 0.014f))
        drawArc(
            Art.goldDark, startAngle = -70f, sweepAngle = 140f, useCenter = false,
            topLeft = p(0.875f, 0.475f), size = s(0.050f, 0.060f), style = Stroke(w * 0.012f)
        )
    }
}

// Draws the academy building: shadow, columns, pediment, steps, an open book
// and sparkles rising from its pages.
private fun DrawScope.drawAcademy(
    pos: (Float, Float) -> Offset,
    extent: (Float, Float) -> Size,
    w: Float,
    h: Float,
    phase: Float,
) {
    // The center shared by the shadow, pediment apex, medallion and book spine.
    val cx = 0.52f
    val baseY = 0.845f
    groundShadow(pos(cx, baseY), w * 0.34f, h * 0.030f)
    // The building body behind the columns.
    drawRect(
        vGrad(Art.creamDark, Art.stoneDark,
            pos(0f, 0.42f).y, pos(0f, 0.80f).y),
        pos(0.22f, 0.42f),
        extent(0.60f, 0.38f),
    )
    // Four columns at x 0.26, 0.40, 0.54 and 0.68, each 0.075 wide.
    for (i in 0..3) {
        val x = 0.26f + i * 0.14f
        drawRect(
            hGrad(Art.cream, Art.stoneDark,
                pos(x, 0f).x, pos(x + 0.075f, 0f).x),
            pos(x, 0.46f),
            extent(0.075f, 0.32f),
        )
        // Two flutes per column.
        for (k in 1..2) {
            drawLine(
                Art.stoneDark.copy(alpha = 0.45f),
                pos(x + k * 0.025f, 0.46f),
                pos(x + k * 0.025f, 0.78f),
                strokeWidth = w * 0.006f,
            )
        }
        // The capital and base blocks are slightly wider than the shaft.
        drawRect(Art.cream,
            pos(x - 0.012f, 0.44f), extent(0.099f, 0.026f))
        drawRect(Art.cream,
            pos(x - 0.012f, 0.766f), extent(0.099f, 0.026f))
    }
    // The pediment triangle spans x 0.14..0.90, with its apex at y 0.18.
    val pediment = Path().apply {
        moveTo(pos(0.14f, 0.45f).x, pos(0.14f, 0.45f).y)
        lineTo(pos(cx, 0.18f).x, pos(cx, 0.18f).y)
        lineTo(pos(0.90f, 0.45f).x, pos(0.90f, 0.45f).y)
        close()
    }
    drawPath(
        pediment,
        vGrad(Art.cream, Art.stoneDark,
            pos(0f, 0.18f).y, pos(0f, 0.45f).y),
    )
    drawPath(
        pediment,
        Art.stoneDeep.copy(alpha = 0.55f),
        style = Stroke(width = w * 0.010f),
    )
    // A gold medallion in the pediment, filled and then outlined.
    drawCircle(Art.goldLight, h * 0.033f, pos(cx, 0.36f))
    drawCircle(
        Art.goldDark, h * 0.033f,
        pos(cx, 0.36f),
        style = Stroke(width = w * 0.008f),
    )
    // The entablature band under the pediment.
    drawRect(
        vGrad(Art.cream, Art.stoneDark,
            pos(0f, 0.45f).y, pos(0f, 0.478f).y),
        pos(0.14f, 0.45f),
        extent(0.76f, 0.028f),
    )
    // Two steps. The lower one is 0.06 wider and starts 0.03 further left.
    for (i in 0..1) {
        drawRect(
            vGrad(Art.cream, Art.stoneDark,
                pos(0f, 0.79f + i * 0.03f).y,
                pos(0f, 0.822f + i * 0.03f).y),
            pos(0.18f - i * 0.03f, 0.79f + i * 0.03f),
            extent(0.68f + i * 0.06f, 0.032f),
        )
    }
    // Two curved pages with a gap around cx, which the spine line below fills.
    val leftPage = Path().apply {
        moveTo(pos(0.28f, 0.80f).x, pos(0.28f, 0.80f).y)
        cubicTo(
            pos(0.38f, 0.735f).x, pos(0.38f, 0.735f).y,
            pos(0.46f, 0.725f).x, pos(0.46f, 0.725f).y,
            pos(0.50f, 0.745f).x, pos(0.50f, 0.745f).y,
        )
        lineTo(pos(0.50f, 0.805f).x, pos(0.50f, 0.805f).y)
        cubicTo(
            pos(0.46f, 0.785f).x, pos(0.46f, 0.785f).y,
            pos(0.38f, 0.795f).x, pos(0.38f, 0.795f).y,
            pos(0.28f, baseY).x, pos(0.28f, baseY).y,
        )
        close()
    }
    val rightPage = Path().apply {
        moveTo(pos(0.76f, 0.80f).x, pos(0.76f, 0.80f).y)
        cubicTo(
            pos(0.66f, 0.735f).x, pos(0.66f, 0.735f).y,
            pos(0.58f, 0.725f).x, pos(0.58f, 0.725f).y,
            pos(0.54f, 0.745f).x, pos(0.54f, 0.745f).y,
        )
        lineTo(pos(0.54f, 0.805f).x, pos(0.54f, 0.805f).y)
        cubicTo(
            pos(0.58f, 0.785f).x, pos(0.58f, 0.785f).y,
            pos(0.66f, 0.795f).x, pos(0.66f, 0.795f).y,
            pos(0.76f, baseY).x, pos(0.76f, baseY).y,
        )
        close()
    }
    drawPath(
        leftPage,
        vGrad(Color.White, Art.creamDark,
            pos(0f, 0.72f).y, pos(0f, 0.85f).y),
    )
    drawPath(
        rightPage,
        vGrad(Color.White, Art.creamDark,
            pos(0f, 0.72f).y, pos(0f, 0.85f).y),
    )
    // Three text lines per page, each higher at its spine end.
    for (i in 0..2) {
        drawLine(
            Art.stoneDark.copy(alpha = 0.4f),
            pos(0.33f, 0.775f + i * 0.018f),
            pos(0.47f, 0.762f + i * 0.018f),
            strokeWidth = w * 0.006f,
        )
        drawLine(
            Art.stoneDark.copy(alpha = 0.4f),
            pos(0.57f, 0.762f + i * 0.018f),
            pos(0.71f, 0.775f + i * 0.018f),
            strokeWidth = w * 0.006f,
        )
    }
    // The book spine.
    drawLine(
        Art.woodDark, pos(cx, 0.735f), pos(cx, 0.815f),
        strokeWidth = w * 0.014f,
    )
    for (i in 0..4) {
        // Five sparkles at 0.2 offsets, looping 0.9 times per unit of phase.
        val rise = (phase * 0.9f + i * 0.2f) % 1f
        val a = sin(rise * PI.toFloat())
        val x = 0.36f + i * 0.075f +
            sin((rise + i) * 2.4f * PI.toFloat()) * 0.035f
        // Each sparkle rises from y 0.72 to 0.16 while a = sin(π·rise) fades it in and out.
        val y = 0.72f - rise * 0.56f
        // The base size cycles through 0.018, 0.026 and 0.034 of the height by i % 3, scaled
        // between half and full size by a.
        val r = (0.018f + 0.016f * (i % 3) / 2f) *
            h * (0.5f + 0.5f * a)
        // The glow radius is 2.6 times the sparkle's. At rise 0, a is 0, so the glow strength is 0
        // and glow returns early.
        glow(pos(x, y), r * 2.6f, Art.glass, 0.36f * a)
        drawSparkle(pos(x, y), r, Art.glass.copy(alpha = a))
    }
}

/**
 * Feste Farben für die Artworks, unabhängig von der App-Palette.
 */
private object Art {
    // Holz
    val woodLight = Color(0xFFDCA868)
    val woodMid = Color(0xFFB57A3C)
    val woodDark = Color(0xFF7E5220)
    val woodDeep = Color(0xFF4E3113)
    /**
     * wood is an alias for woodMid.
     */
    val wood = woodMid

    // Dach
    val roofLight = Color(0xFFD87A62)
    val roof = Color(0xFFB9503C)

    val roofDark = Color(0xFF87362A)

    // Metall
    val metalLight = Color(0xFFDDE4EE)

    val metal = Color(0xFFA6B2C3)

    val metalDark = Color(0xFF6E7A8B)

    val metalDeep = Color(0xFF454E5B)

    // Stein
    val stoneLight = Color(0xFFB0AFA6)
    val stone = Color(0xFF8A897F)
    val stoneDark = Color(0xFF62615A)
    val stoneDeep = Color(0xFF3F3E39)

    // Gold / Licht
    val goldLight = Color(0xFFFFE9A3)


    val gold = Color(0xFFFFC53D)

    val goldDark = Color(0xFFC58C0F)

    // Feuer
    val emberCore = Color(0xFFFFF6D2)
    val flameHot = Color(0xFFFFD24A)

    val flame = Color(0xFFFF8A3D)

    val flameDeep = Color(0xFFDD4F24)

    // Glas / Pergament / Tinte
    val warmLight = Color(0xFFFFD98A)

    val glass = Color(0xFF9BD3F0)
    val glassDeep = Color(0xFF3F7593)

    val leafDark = Color(0xFF3A7433)
    val grass = Color(0xFF5E9B45)

    // Mauern und Umrisse
    val wallLight = Color(0xFFE2D6C2)
    val wallDeep = Color(0xFF6B5E4E)
    val frameDeep = Color(0xFF2A2119)

    val cream = Color(0xFFF7E9CD)
    val creamDark = Color(0xFFD3BC94)

    val ink = Color(0xFF33251A)

    // Universal
    val shadow = Color(0xFF000000)
}

/** Layout constants of the building art, in its drawing units. */
private object Lay {
    /**
     * drawConnection multiplies this by u and by 0.72 to find where its curbs start.
     */
    const val BLOCK_SIZE = 32f
}
