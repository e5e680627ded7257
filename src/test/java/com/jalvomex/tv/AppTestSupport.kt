/*
 * Provides the base for the app-level tests, which run MainActivity under Robolectric against a
 * BackendStub. The tests drive the app with remote key events and read the screen as indented
 * lines of tags and texts. launch must run before press, the screen waits or stop, because they
 * use the lateinit stub and scenario; tearDown closes whichever of the two was set. Waits combine
 * Compose idling, short real sleeps and moves of the main looper clock, because the stub answers
 * on other threads while the app's delays run on that clock.
 */
package com.jalvomex.tv

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.jalvomex.tv.stub.BackendStub
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Android key codes of the keys handleRefinedRemoteEvent reads, by their Compose Key names. */
val remoteKeys = mapOf(
    "DirectionUp" to KeyEvent.KEYCODE_DPAD_UP,
    "DirectionDown" to KeyEvent.KEYCODE_DPAD_DOWN,
    "DirectionLeft" to KeyEvent.KEYCODE_DPAD_LEFT,
    "DirectionRight" to KeyEvent.KEYCODE_DPAD_RIGHT,
    "DirectionCenter" to KeyEvent.KEYCODE_DPAD_CENTER,
    "Enter" to KeyEvent.KEYCODE_ENTER,
    "NumPadEnter" to KeyEvent.KEYCODE_NUMPAD_ENTER,
    "Back" to KeyEvent.KEYCODE_BACK,
    "Escape" to KeyEvent.KEYCODE_ESCAPE,
)

/**
 * Runs MainActivity as the app joins it, against the backend stand-in: [launch] starts a stub
 * (its catalog edited first), points the app's API setting at it and starts the activity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /** Effects run on the main thread as in the app (the rule's own dispatcher would resume them on OkHttp's threads, where ExoPlayer refuses calls). */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose: ComposeTestRule = createEmptyComposeRule(Dispatchers.Main)

    lateinit var stub: BackendStub
    lateinit var scenario: ActivityScenario<MainActivity>

    // Only the list type is checked at runtime. The element maps are not checked until they are
    // used.
    @Suppress("UNCHECKED_CAST")
    fun MutableMap<String, Any?>.list(key: String) = get(key) as MutableList<MutableMap<String, Any?>>

    @Suppress("UNCHECKED_CAST")
    fun MutableMap<String, Any?>.config() = get("tvConfig") as MutableMap<String, Any?>

    /** Starts the stub (on [port], 0 for any) and MainActivity, and waits for the first load. */
    fun launch(port: Int = 0, edit: (MutableMap<String, Any?>) -> Unit = {}) {
        // The edit runs on the loaded catalog before the stub starts, so the app's first requests
        // already see the changed data.
        stub = BackendStub(BackendStub.loadCatalog().also(edit))
        // The stub's base URL goes into a JVM system property, set before start() launches the
        // activity.
        System.setProperty("jalvomex.apiBaseUrl", stub.start(port))
        start()
    }

    /** Starts (or restarts) MainActivity against the current API setting. */
    fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits up to 15 s for every line containing Conectando to disappear, then settles.
        compose.waitUntil(15_000) { screen().none { "Conectando" in it } }
        settle()
    }

    fun stop() {
        scenario.close()
        // Idling the main looper after close runs the work queued while the activity shut down,
        // before the next start or the stub shutdown.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The DataStore lives on across tests in one JVM: each test starts with it empty. */
    @Before
    fun clearStore() {
        DataFixtures.emptyStore()
    }

    @After
    fun tearDown() {
        // The isInitialized guards let a test that failed early, or never launched, still tear
        // down without UninitializedPropertyAccessException.
        if (::scenario.isInitialized) stop()
        if (::stub.isInitialized) stub.shutdown()
    }

    /** Lets the main looper, the stub's replies and the player's thread settle. */
    fun settle(rounds: Int = 4) = repeat(rounds) {
        // Each of the default 4 rounds waits for Compose idle and then sleeps 150 ms of real time,
        // so a settle takes at least 600 ms. The sleep gives work on other threads time to post
        // back to the main thread.
        compose.waitForIdle()
        Thread.sleep(150)
    }

    /** Moves the main looper's clock on, so the app's delays run out. */
    fun advance(millis: Long) {
        // idleFor runs every main-looper task due within millis. settle then lets the
        // recompositions and replies that follow finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        settle()
    }

    /** Presses each remote key as the activity receives it (down, then up), settling after each. */
    fun press(vararg keys: String) = keys.forEach { name ->
        val code = remoteKeys.getValue(name)
        // Each key goes to the activity itself as a down and then an up event, not to a Compose
        // node. An unknown key name has already failed in getValue with NoSuchElementException.
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        settle()
    }

    /** Waits until some line on screen contains [text]. */
    fun awaitText(text: String, timeoutMillis: Long = 10_000) = compose.waitUntil(timeoutMillis) {
        screen().any { text in it }
    }

    // Reads the screen once, without waiting. Matching is by substring, so shows("canales") also
    // matches "2 canales".
    fun shows(text: String) = screen().any { text in it }

    /** The texts and test tags on screen, in tree order. */
    fun screen(): List<String> {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode, depth: Int) {
            val config = node.config
            // Each node gives at most one line: its tag in brackets, its texts joined by spaces,
            // editable text in angle brackets and content descriptions in parentheses. The line is
            // indented two spaces per depth, so a node at depth 2 tagged x with text Y reads "
            // [x] Y".
            val parts = listOfNotNull(
                config.getOrNull(SemanticsProperties.TestTag)?.let { "[$it]" },
                config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotEmpty() },
                config.getOrNull(SemanticsProperties.EditableText)?.let { "<$it>" },
                config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
            )
            // Nodes with none of these parts still have their children walked one level deeper, so
            // indentation counts every ancestor, shown or not.
            if (parts.isNotEmpty()) lines += "  ".repeat(depth) + parts.joinToString(" ")
            node.children.forEach { walk(it, depth + 1) }
        }
        // The unmerged tree keeps each child's own tag and text instead of folding them into a
        // parent with merged semantics.
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
        return lines
    }
}
