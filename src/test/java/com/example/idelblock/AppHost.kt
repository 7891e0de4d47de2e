package com.example.idelblock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.example.idelblock.ads.AdManager
import com.example.idelblock.data.SaveData
import com.example.idelblock.data.SaveRepository
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The host's part under Robolectric: starts MainActivity through its real lifecycle, finds
 * Compose nodes through semantics, clicks and drags with touch events, and draws the window.
 */
class AppHost(save: SaveData? = null, consentGiven: Boolean = true) {
    val app: Context = RuntimeEnvironment.getApplication()

    init {
        resetComposeDispatcher()
        // Robolectric's vsync comes at once, so an endless animation would never let the looper
        // idle; with the system's animation scale at 0 Compose holds them still.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        save?.let { SaveRepository(app).save(it) }
        // The ads stand-in keeps consent in these preferences; given, no consent notice shows.
        if (consentGiven) app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE).edit().putBoolean("given", true).commit()
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val vm: GameViewModel get() = ViewModelProvider(activity)[GameViewModel::class.java]

    /** The activity's own ad manager. */
    @Suppress("UNCHECKED_CAST")
    val ads: AdManager get() = (MainActivity::class.java.getDeclaredField("ads\$delegate")
        .apply { isAccessible = true }.get(activity) as Lazy<AdManager>).value

    init {
        idle()
        // The window attaches, and Compose adds its root view, on a frame that may come later.
        idleUntil { findRoot(activity.window.decorView) != null }
    }

    /**
     * Compose keeps one UI dispatcher per process, bound to the Choreographer of the first test and
     * flagged as waiting for callbacks that Robolectric dropped when that test ended. Pointing it at
     * this test's Choreographer and clearing the flags lets it dispatch again.
     */
    private fun resetComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for ((name, value) in listOf("choreographer" to Choreographer.getInstance(), "scheduledTrampolineDispatch" to false, "scheduledFrameDispatch" to false)) {
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.set(dispatcher, value)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs frames, 20 at the most, until [done]. */
    private fun idleUntil(done: () -> Boolean) =
        repeat(20) { if (!done()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    fun root(view: View = activity.window.decorView): ViewRootForTest = findRoot(view)!!

    /** The Compose root of the dialog window shown last. */
    fun dialog(): ViewRootForTest {
        // The dialog window opens on a later frame.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return root(ShadowDialog.getLatestDialog().window!!.decorView)
    }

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

    /** Lets animations and screen changes run out. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** The first node matching [match] at or below the top of the node showing [text]: its row's control. */
    fun beside(text: String, match: (SemanticsNode) -> Boolean): SemanticsNode {
        // Unclipped positions, so that rows scrolled out of view count too.
        fun SemanticsNode.middle() = positionInRoot.y + size.height / 2f
        val top = node(text).positionInRoot.y
        return nodes().filter { match(it) && it.middle() >= top }.minBy { it.middle() }
    }

    /** Clicks the control labelled [label] in the row of [text]. */
    fun clickBeside(text: String, label: String) {
        beside(text) { it.text() == label }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0))
        }
        send(MotionEvent.ACTION_DOWN, from)
        for (i in 1..steps) send(MotionEvent.ACTION_MOVE, from + (to - from) * (i / steps.toFloat()))
        send(MotionEvent.ACTION_UP, to)
        idle()
    }

    /** Draws the window. */
    fun bitmap(view: View = activity.window.decorView): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /** Draws the window into a PNG under target/screenshots. */
    fun snapshot(name: String, view: View = activity.window.decorView): File {
        val bmp = bitmap(view)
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
