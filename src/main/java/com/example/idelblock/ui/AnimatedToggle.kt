package com.example.idelblock.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.example.idelblock.ui.theme.palette
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A pill switch drawn on a [Canvas]. The knob travel is driven by a spring; track and
 * knob colours follow the same progress value. Switch semantics come from [toggleable].
 */
@Composable
fun GameSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    accent: Color? = null,
) {
    val colors = palette
    val onColor = accent ?: colors.accent
    val travel by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = Spring.StiffnessLow),
        label = "switch",
    )
    // Remembered so the same source survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    val sized = modifier.size(56.dp, 32.dp)
    // Size is applied before toggleable, so the touch target matches the 56 x 32 dp drawing. There
    // is no indication, so the knob animation is the only press feedback.
    val toggled = sized.toggleable(
        value = checked,
        interactionSource = interactionSource,
        indication = null,
        role = Role.Switch,
        onValueChange = onCheckedChange,
    )

    Canvas(toggled) {
        val h = size.height
        val pillRadius = CornerRadius(h / 2f)
        // Clamped so the colour blend and the squash stay in range even if the spring overshoots;
        // the knob position below uses the raw travel, so any overshoot shows only as knob
        // movement.
        val t = travel.coerceIn(0f, 1f)

        // Track, tinted between the track colour and the accent colour.
        drawRoundRect(
            color = lerp(colors.track, onColor, t),
            cornerRadius = pillRadius,
        )

        // The knob squashes slightly while it travels.
        val squash = sin(t * PI).toFloat()
        val knobR = h * 0.36f
        // This always works out to half the height: 0.14h of gap plus a 0.36h radius. At 56 x 32
        // dp the knob centre runs from 16 to 40 dp, a 24 dp travel.
        val margin = h * 0.14f + knobR
        val travelX = margin + (size.width - margin * 2f) * travel
        val center = Offset(travelX, h / 2f)

        // The shadow is drawn first and 0.06h lower, so the knob drawn next covers all of it
        // except a rim along the bottom.
        drawOval(
            color = Color.Black.copy(alpha = 0.18f),
            topLeft = Offset(center.x - knobR * (1f + squash * 0.08f), center.y - knobR + h * 0.06f),
            size = Size(knobR * 2f * (1f + squash * 0.08f), knobR * 2f * (1f - squash * 0.06f)),
        )
        // At mid-travel (squash 1) the knob is 8% wider and 6% shorter; at either end it is a
        // circle.
        drawOval(
            color = lerp(Color(0xFFEDF1FA), Color.White, t),
            topLeft = Offset(center.x - knobR * (1f + squash * 0.08f), center.y - knobR),
            size = Size(knobR * 2f * (1f + squash * 0.08f), knobR * 2f * (1f - squash * 0.06f)),
        )
    }
}

// ---------------------------------------------------------------------------
// Animated icons. Each one draws on a Canvas and animates while enabled; as it is
// turned off the motion fades out and, except for the theme icon, a slash is drawn
// across it.
// ---------------------------------------------------------------------------

/**
 * Every animated icon is drawn in this fixed 72 x 40 dp slot.
 */
@Composable
private fun AnimationStage(content: @Composable (Modifier) -> Unit) {
    val size = Modifier.size(72.dp, 40.dp)
    // The same size modifier is handed to the content, which chains the caller's modifier after
    // it.
    Box(size) { content(size) }
}

/** A repeating linear 0 to 1 loop. */
@Composable
private fun rememberPhase(periodMs: Int, label: String): State<Float> {
    // Linear easing matters: callers offset this phase by i/N, which spaces the items evenly only
    // when the phase moves at a constant rate.
    val transition = rememberInfiniteTransition(label = label)
    return transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(periodMs, easing = LinearEasing)),
        label = label,
    )
}

private const val NOTE_COUNT = 4
private const val WAVE_COUNT = 3

/** Music notes rising while music is on; with music off a still note is struck through. */
@Composable
fun MusicNotesAnimation(enabled: Boolean, modifier: Modifier = Modifier) {
    val colors = palette
    val roar by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = tween(700),
        label = "musicStrength",
    )
    val phase by rememberPhase(4200, label = "musicPhase")

    AnimationStage { base ->
        Canvas(base.then(modifier)) {
            val w = size.width
            val h = size.height

            // Notes rise from the bottom while music plays, and settle toward the
            // bottom as the music quiets.
            if (roar > 0.01f) {
                for (i in 0 until NOTE_COUNT) {
                    // Offsets of 0, 0.25, 0.5 and 0.75 spread the four notes evenly through the
                    // loop. The alpha is sin(t·π), which is zero at t = 0 and 1, so a note
                    // wrapping from the top back to the bottom is invisible at that moment.
                    val t = (phase + i / NOTE_COUNT.toFloat()) % 1f
                    val rise = t * h * 0.92f
                    // As roar drops to 0, the notes are pushed down by up to 0.75h, so they sink
                    // while they fade.
                    val sink = (1f - roar) * h * 0.75f
                    val x = (0.22f + 0.2f * i) * w + sin(2f * PI.toFloat() * t + i) * w * 0.03f
                    val y = h * 0.92f - rise + sink
                    val alpha = sin(t * PI.toFloat()) * roar
                    if (alpha > 0.01f) {
                        val noteSize = h * (0.3f + 0.03f * sin(t * PI.toFloat()))
                        // Odd-indexed notes are drawn beamed and even ones flagged.
                        drawNote(Offset(x, y), noteSize, colors.accent, alpha, i % 2 == 1)
                    }
                }
            }

            // A single still note fading in and struck through as the music goes quiet.
            val still = 1f - roar
            // The still note and its slash fade in by the inverse of roar, so during the 700 ms
            // change both sets are drawn together.
            if (still > 0.01f) {
                val center = Offset(w * 0.5f, h * 0.52f)
                drawNote(center, h * 0.34f, colors.textMuted, still * 0.9f, beamed = false)
                drawSlash(center, h * 0.44f, colors.danger, still)
            }
        }
    }
}

/** Expanding arcs leaving the speaker while sounds are on; with sounds off they stop and a slash appears. */
@Composable
fun SoundWavesAnimation(enabled: Boolean, modifier: Modifier = Modifier) {
    val colors = palette
    val active by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = tween(700),
        label = "soundStrength",
    )
    val phase by rememberPhase(3000, label = "soundPhase")

    AnimationStage { base ->
        Canvas(base.then(modifier)) {
            val w = size.width
            val h = size.height
            val mx = w * 0.34f
            val my = h * 0.5f
            // Every speaker dimension scales with u; on a 40 dp stage u is 6.4 dp.
            val u = h * 0.16f

            // Speaker body and horn.
            drawRoundRect(
                color = colors.textSecondary,
                topLeft = Offset(mx - u * 1.5f, my - u * 0.7f),
                size = Size(u * 1.2f, u * 1.4f),
                cornerRadius = CornerRadius(u * 0.3f),
            )
            val horn = Path().apply {
                moveTo(mx - u * 0.4f, my - u * 0.7f)
                lineTo(mx + u * 0.8f, my - u * 1.7f)
                lineTo(mx + u * 0.8f, my + u * 1.7f)
                lineTo(mx - u * 0.4f, my + u * 0.7f)
                close()
            }
            drawPath(horn, colors.textSecondary)

            // Growing waves while on, fading out when off.
            for (i in 0 until WAVE_COUNT) {
                val t = (phase + i / WAVE_COUNT.toFloat()) % 1f
                val r = u * (1.6f + t * 1.6f)
                val alpha = sin(t * PI.toFloat()) * active
                if (alpha > 0.01f) {
                    // The arcs are centred at mx + 0.4u, and their radius runs from 1.6u to 3.2u.
                    // The smallest one therefore sits just past the horn's mouth at mx + 0.8u. A
                    // 104° sweep from −52° keeps them opening to the right.
                    drawArc(
                        color = colors.accent.copy(alpha = alpha),
                        startAngle = -52f,
                        sweepAngle = 104f,
                        useCenter = false,
                        topLeft = Offset(mx + u * 0.4f - r, my - r),
                        size = Size(r * 2f, r * 2f),
                        style = Stroke(width = u * 0.42f),
                    )
                }
            }

            // A slash drawn across the speaker as the sounds are switched off.
            val muted = 1f - active
            if (muted > 0.01f) {
                drawSlash(Offset(mx + u * 1.6f, my), u * 1.5f, colors.danger, muted)
            }
        }
    }
}

/** A phone that shakes in bursts while vibration is on, and settles still with a slash once it is off. */
@Composable
fun VibrationAnimation(enabled: Boolean, modifier: Modifier = Modifier) {
    val colors = palette
    val shaken by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = tween(700),
        label = "vibrationStrength",
    )
    val phase by rememberPhase(2600, label = "vibrationPhase")

    AnimationStage { base ->
        Canvas(base.then(modifier)) {
            val w = size.width
            val h = size.height
            val cx = w * 0.5f
            val cy = h * 0.5f
            val bodyW = h * 0.3f
            val bodyH = h * 0.62f

            // The phone shakes left and right in short bursts while vibration is on.
            val burst = sin(phase * 2f * PI.toFloat() * 2f).coerceAtLeast(0f)
            // Seven side-to-side swings per loop, scaled by the burst and by the on/off strength,
            // so the phone is still once vibration is off.
            val jitter = sin(phase * 2f * PI.toFloat() * 7f) * h * 0.032f * burst * shaken
            // jitter is in pixels, so the tilt in degrees grows with the canvas's pixel size.
            val tilt = jitter * 6f

            // Pivoting at the shifted centre makes the body rock in place rather than swing around
            // the stage centre.
            rotate(degrees = tilt, pivot = Offset(cx + jitter, cy)) {
                drawRoundRect(
                    color = colors.textSecondary,
                    topLeft = Offset(cx - bodyW / 2f + jitter, cy - bodyH / 2f),
                    size = Size(bodyW, bodyH),
                    cornerRadius = CornerRadius(bodyW * 0.28f),
                )
                // The screen.
                drawRoundRect(
                    color = colors.panel,
                    topLeft = Offset(cx - bodyW * 0.34f + jitter, cy - bodyH * 0.34f),
                    size = Size(bodyW * 0.68f, bodyH * 0.62f),
                    cornerRadius = CornerRadius(bodyW * 0.12f),
                )
            }

            // Shake marks flanking the body while it vibrates.
            for (i in 0 until WAVE_COUNT) {
                // Doubling the phase makes the marks cycle twice per loop. The wrap from phase 1
                // to 0 stays seamless because 2 mod 1 equals 0.
                val t = (phase * 2f + i / WAVE_COUNT.toFloat()) % 1f
                val blink = sin(t * PI.toFloat()) * shaken * burst
                if (blink > 0.01f) {
                    // Outer marks sit farther out and are shorter: gaps of 0.9, 1.45 and 2.0 body
                    // widths, with half-heights of 0.16h, 0.13h and 0.10h.
                    val gap = bodyW * (0.9f + 0.55f * i)
                    val barH = h * (0.16f - 0.03f * i)
                    drawLine(colors.accent.copy(alpha = blink), Offset(cx - gap, cy - barH), Offset(cx - gap, cy + barH), strokeWidth = h * 0.05f)
                    drawLine(colors.accent.copy(alpha = blink), Offset(cx + gap, cy - barH), Offset(cx + gap, cy + barH), strokeWidth = h * 0.05f)
                }
            }

            // The cut, drawn across the still phone once vibration is off.
            val cut = 1f - shaken
            if (cut > 0.01f) {
                drawSlash(Offset(cx, cy), h * 0.34f, colors.danger, cut)
            }
        }
    }
}

/**
 * The icon morphs between a sun and a moon. As night mode turns on, the rays turn,
 * shrink and fade, a crescent is carved into the disc and a few stars twinkle in.
 * Turning it off reverses the change. One progress value drives all of it.
 */
@Composable
fun ThemeAnimation(darkMode: Boolean, modifier: Modifier = Modifier) {
    val colors = palette
    val night by animateFloatAsState(
        targetValue = if (darkMode) 1f else 0f,
        animationSpec = tween(900),
        label = "night",
    )
    val phase by rememberPhase(4800, label = "starPhase")

    AnimationStage { base ->
        Canvas(base.then(modifier)) {
            val w = size.width
            val h = size.height
            val cx = w * 0.5f
            val cy = h * 0.5f
            val disc = h * 0.24f

            val discColor = lerp(Color(0xFFFFC53D), Color(0xFFE8EEFF), night)

            // Sun rays, turning and shrinking as night falls.
            val rayPush = (1f - night)
            val rayLen = h * 0.16f * rayPush
            // Rays shorter than 0.4 px are skipped, which ends their drawing shortly before night
            // reaches 1.
            if (rayLen > 0.4f) {
                for (i in 0 until 8) {
                    // Over the full change the rays rotate by 18° in total.
                    val angle = (i * 45f + night * 18f) * PI.toFloat() / 180f
                    val start = disc * 1.4f
                    drawLine(
                        discColor.copy(alpha = rayPush.coerceIn(0f, 1f)),
                        Offset(cx + cos(angle) * start, cy + sin(angle) * start),
                        Offset(cx + cos(angle) * (start + rayLen), cy + sin(angle) * (start + rayLen)),
                        strokeWidth = h * 0.05f,
                    )
                }
            }

            // The disc itself.
            drawCircle(color = discColor, radius = disc, center = Offset(cx, cy))

            // A panel-coloured disc slides across and carves the crescent in.
            if (night > 0.01f) {
                // The carving disc grows from 0.2 to 1.06 of the sun's radius. Its centre moves
                // from 0.35 to 0.9 radii right and up to 0.28 radii. The crescent only reads as a
                // cut-out where the icon sits on colors.panel.
                val carve = disc * (0.2f + 0.86f * night)
                drawCircle(
                    color = colors.panel,
                    radius = carve,
                    center = Offset(cx + disc * (0.35f + 0.55f * night), cy - disc * 0.28f * night),
                )
            }

            // Stars twinkle in as night falls.
            if (night > 0.02f) {
                val stars = listOf(0.16f to 0.24f, 0.82f to 0.3f, 0.74f to 0.76f, 0.24f to 0.74f)
                // twinkle ranges from 0.24 to 1.0. The 0.27 phase offsets keep the four stars out
                // of step.
                stars.forEachIndexed { i, (fx, fy) ->
                    val twinkle = 0.62f + 0.38f * sin((phase + i * 0.27f) * 2f * PI.toFloat())
                    drawCircle(
                        color = Color(0xFFFFF1B8).copy(alpha = night * twinkle.coerceIn(0f, 1f)),
                        radius = h * (0.022f + 0.016f * twinkle.coerceIn(0f, 1f)),
                        center = Offset(w * fx, h * fy),
                    )
                }
            }
        }
    }
}

/** Draws a small eighth note built entirely from canvas primitives. */
private fun DrawScope.drawNote(
    center: Offset,
    noteSize: Float,
    color: Color,
    alpha: Float,
    beamed: Boolean,
) {
    val tint = color.copy(alpha = alpha.coerceIn(0f, 1f))
    val headW = noteSize * 0.78f
    val headH = noteSize * 0.58f
    // The stem sits at 0.42 head widths right of centre, near the right edge of the head. The −18°
    // rotation applies to the head oval only.
    val stemX = center.x + headW * 0.42f
    val stemTop = center.y - noteSize * 1.35f

    // The note head leans a touch.
    rotate(degrees = -18f, pivot = center) {
        drawOval(
            color = tint,
            topLeft = Offset(center.x - headW / 2f, center.y - headH / 2f),
            size = Size(headW, headH),
        )
    }
    // The stem.
    drawLine(
        color = tint,
        start = Offset(stemX, center.y - headH * 0.1f),
        end = Offset(stemX, stemTop),
        strokeWidth = noteSize * 0.16f,
    )
    if (beamed) {
        // A second note joined to the first by a beam.
        val right = stemX + noteSize * 0.92f
        // The second head is 0.28 note sizes higher, and the beam rises by the same amount between
        // the two stem tops.
        val rightHeadCenter = Offset(right, center.y - noteSize * 0.28f)
        rotate(degrees = -18f, pivot = rightHeadCenter) {
            drawOval(
                color = tint,
                topLeft = Offset(right - headW / 2f, rightHeadCenter.y - headH / 2f),
                size = Size(headW, headH),
            )
        }
        drawLine(
            color = tint,
            start = Offset(right + headW * 0.42f, center.y - noteSize * 0.38f),
            end = Offset(right + headW * 0.42f, stemTop - noteSize * 0.28f),
            strokeWidth = noteSize * 0.16f,
        )
        drawLine(
            color = tint,
            start = Offset(stemX, stemTop),
            end = Offset(right + headW * 0.42f, stemTop + noteSize * -0.28f),
            strokeWidth = noteSize * 0.22f,
        )
    } else {
        // A single flag off the stem.
        drawLine(
            color = tint,
            start = Offset(stemX, stemTop),
            end = Offset(stemX + noteSize * 0.5f, stemTop + noteSize * 0.5f),
            strokeWidth = noteSize * 0.18f,
        )
    }
}

/** Draws a diagonal strike line across a shape, growing and fading in with [progress]. */
private fun DrawScope.drawSlash(center: Offset, radius: Float, color: Color, progress: Float) {
    // The line starts at the lower-left corner of the box around center and grows toward the upper
    // right. It reaches center at p = 0.5 and the opposite corner at p = 1, while its alpha
    // follows p.
    val p = progress.coerceIn(0f, 1f)
    val reach = radius * p
    drawLine(
        color = color.copy(alpha = p),
        start = Offset(center.x - radius, center.y + radius),
        end = Offset(center.x - radius + reach * 2f, center.y + radius - reach * 2f),
        strokeWidth = radius * 0.22f,
    )
}
