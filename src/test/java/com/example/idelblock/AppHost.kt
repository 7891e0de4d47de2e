package com.example.idelblock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.example.idelblock.data.SaveData
import com.example.idelblock.data.SaveRepository
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part under Robolectric: starts MainActivity through its real lifecycle, finds
 * Compose nodes through semantics, clicks and drags with touch events, and draws the window.
 */
class AppHost(save: SaveData? = null, consentGiven: Boolean = true) {
    val app: Context = RuntimeEnvironment.getApplication()

    init {
        save?.let { SaveRepository(app).save(it) }
        // The ads stand-in keeps consent in these preferences; given, no consent notice shows.
        if (consentGiven) app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE).edit().putBoolean("given", true).commit()
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val vm: GameViewModel get() = ViewModelProvider(activity)[GameViewModel::class.java]

    init { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun root(view: View = activity.window.decorView): ViewRootForTest = findRoot(view)!!

    private fun findRoot(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRoot(v.getChildAt(it)) }
        else -> null
    }

    fun nodes(root: ViewRootForTest = root()): List<SemanticsNode> =
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    fun texts(root: ViewRootForTest = root()): List<String> = nodes(root).mapNotNull { it.text() }

    fun has(text: String): Boolean = texts().any { text in it }

    fun tagged(tag: String): SemanticsNode =
        nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun node(text: String, root: ViewRootForTest = root()): SemanticsNode =
        nodes(root).firstOrNull { it.text()?.contains(text) == true }
            ?: error("no node \"$text\" in ${texts(root)}")

    /** Clicks through the semantics action, as ui-test's performClick does. */
    fun click(text: String, root: ViewRootForTest = root()) {
        node(text, root).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** A real tap: touch events at the given root position. */
    fun tap(at: Offset) = drag(at, at, steps = 0)

    /** Presses at [from], moves to [to] in [steps] moves and lifts, through the pointer-input stack. */
    fun drag(from: Offset, to: Offset, steps: Int = 12) {
        val view = root().view
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, p: Offset) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0))
        }
        send(MotionEvent.ACTION_DOWN, from)
        for (i in 1..steps) send(MotionEvent.ACTION_MOVE, from + (to - from) * (i / steps.toFloat()))
        send(MotionEvent.ACTION_UP, to)
        idle()
    }

    /** Draws the window into a PNG under target/screenshots. */
    fun snapshot(name: String, view: View = activity.window.decorView): File {
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val out = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}

fun SemanticsNode.text(): String? =
    config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

/** Today's day number, as the game counts days. */
fun today(): Long = com.example.idelblock.meta.localDayOf(System.currentTimeMillis())

/** A save past the first start: tutorial seen, today's daily reward claimed, no offline time. */
fun settled(save: SaveData = SaveData()): SaveData = save.copy(
    tutorialSeen = true,
    daily = save.daily.copy(lastClaimedDay = today()),
    lastSeen = System.currentTimeMillis(),
)
