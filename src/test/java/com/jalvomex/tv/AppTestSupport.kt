package com.jalvomex.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.jalvomex.tv.stub.BackendStub
import kotlinx.coroutines.Dispatchers
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/** Starts the backend stand-in and points the app's one API setting at it. */
class StubRule(edit: (MutableMap<String, Any?>) -> Unit = {}) : ExternalResource() {
    val stub = BackendStub(BackendStub.loadCatalog().also(edit))
    override fun before() {
        System.setProperty("jalvomex.apiBaseUrl", stub.start())
    }
    override fun after() = stub.shutdown()
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * MainActivity under the Compose test rule. Effects run on the main thread as in the app (the
 * rule's own dispatcher would resume them on OkHttp's threads, where ExoPlayer refuses calls).
 */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule(): AppRule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

/** The stub first, then MainActivity launched against it. */
fun appRules(stub: ExternalResource, app: AppRule): RuleChain = RuleChain.outerRule(stub).around(app)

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

/** Lets the main looper, the stub's replies and the player's thread settle. */
fun AppRule.settle(rounds: Int = 4) = repeat(rounds) {
    waitForIdle()
    Thread.sleep(150)
}

/** Presses each remote key as the activity receives it (down, then up), settling after each. */
fun AppRule.press(vararg keys: String) = keys.forEach { name ->
    val code = remoteKeys.getValue(name)
    runOnUiThread {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }
    settle()
}

/** Waits until some text on screen contains [text]. */
fun AppRule.awaitText(text: String, timeoutMillis: Long = 10_000) = waitUntil(timeoutMillis) {
    screen().any { text in it }
}

/** The texts and test tags on screen, in tree order. */
fun AppRule.screen(): List<String> {
    val lines = mutableListOf<String>()
    fun walk(node: SemanticsNode, depth: Int) {
        val config = node.config
        val parts = listOfNotNull(
            config.getOrNull(SemanticsProperties.TestTag)?.let { "[$it]" },
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotEmpty() },
            config.getOrNull(SemanticsProperties.EditableText)?.let { "<$it>" },
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
        )
        if (parts.isNotEmpty()) lines += "  ".repeat(depth) + parts.joinToString(" ")
        node.children.forEach { walk(it, depth + 1) }
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
    return lines
}
