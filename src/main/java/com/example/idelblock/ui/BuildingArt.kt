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
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.example.idelblock.meta.BuildingId
import com.example.idelblock.meta.BuildingSkin
import com.example.idelblock.ui.theme.GamePalette

/**
 * Draws one building's scene into area. The layers go backdrop, ground, building, skin ground,
 * veil, particles, then vignette, so later layers cover earlier ones.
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
        // The scene starts 3% below area.top and is 97% tall, so it still ends at area.bottom.
        // Corner radius is 9% of width, e.g. w = 200 gives 18.
        addRoundRect(
            RoundRect(
                Rect(p(0f, 0.03f), s(1f, 0.97f)),
                CornerRadius(w * 0.09f, w * 0.09f)
            )
        )
    }

    // Both the canvas state and the size are put back in finally, so the clip cannot leak into
    // later drawing even if a step throws.
    val previousSize = drawContext.size
    drawContext.canvas.save()
    try {
        // This intersects with any clip already active. The restore below removes it.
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
        // A thin shadow line (1.2% of height) along the top edge of the ground band.
        drawRect(
            color = Art.shadow.copy(alpha = 0.25f),
            topLeft = p(0f, 0.83f),
            size = s(1f, 0.012f)
        )
        // Six pebbles with x from 0.07 to 0.87 in steps of 0.16. Radius cycles through 0.008,
        // 0.012 and 0.016 of h, and y alternates between 0.90 and 0.95.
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
            // The ordinal is passed so each building's wall can vary.
            drawRockWall(::p, ::s, w, h, phase, id.ordinal)
        } else if (level <= 0) {
            drawConstructionSite(::p, ::s, w, h, phase)
        } else {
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
        // Skips a full-scene draw that would be invisible at zero alpha.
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
        // Drawn after the veil, so particles are not tinted by it.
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
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}
