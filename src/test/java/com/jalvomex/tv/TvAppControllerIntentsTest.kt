/*
 * Drives TvAppController directly with NavIntent values under Robolectric. It is wired to the real
 * repository, gateways, store and TvPlayerController over DataFixtures' fake API. authorized,
 * requests and entitlementCalls read the calls the fake API recorded. Work runs on a
 * Main-dispatcher scope, so await idles the main looper between polls. tearDown cancels the scope
 * and releases the player so nothing outlives a test.
 */
package com.jalvomex.tv

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.tv.RuleFixtures.channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** TvAppController with its real collaborators against a fake API: the package request overlay and the controls bar. */
@RunWith(RobolectricTestRunner::class)
class TvAppControllerIntentsTest {
    // Every authorization fails, so ExoPlayer is never given media.
    private val api = DataFixtures.FakeJalvoMexApi().apply {
        // sortOrder 1 to 3 gives the order a, b, c that the zap assertions expect.
        channels = listOf(channel("a", sortOrder = 1), channel("b", sortOrder = 2), channel("c", sortOrder = 3))
        // One package with one variant, so activating it posts a package request.
        packages = listOf(PackageDto("p", "Plus", "plus", variants = listOf(PackageVariantDto("v", "10", "USD", 30))))
        // Twenty queued 503 answers are more than both tests make, so no authorization ever
        // succeeds.
        failNext("authorizePlayback", *IntArray(20) { 503 })
    }
    /**
     * Keeps each recorded call's text before its first space, which the assertions compare as
     * channel ids.
     */
    private val authorized get() = api.calls("authorizePlayback").map { it.substringBefore(' ') }
    private val requests get() = api.calls("createPackageRequest").size
    private val entitlementCalls get() = api.calls("entitlements").size
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.Main runs on
     * Robolectric's main looper.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val player = TvPlayerController(ApplicationProvider.getApplicationContext())
    private val controller = DataFixtures.emptyStore().let { store ->
        val installation = InstallationManager(api, store)
        TvAppController(TvCatalogRepository(api, installation), PlaybackGateway(api, installation),
            PackageRequestGateway(api, installation), store, player, scope)
    }

    /** Runs the main looper until [done] holds (the store answers from its own thread). */
    private fun await(done: () -> Boolean) {
        // Up to 200 rounds of 20 ms, about four seconds, before giving up.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Intents reach onIntent one after another, without idling the looper between them.
     */
    private fun press(vararg intents: NavIntent) = intents.forEach { controller.onIntent(it) }

    private fun startOnTv() {
        // The wait covers the catalog, at least one authorization call, and the end of the loading
        // state. That keeps the failed start-up playback from racing the intents.
        await { controller.loadState == UiLoadState.READY && authorized.isNotEmpty() && !controller.playbackLoading }
        press(NavIntent.Down, NavIntent.Activate)
        assertEquals(TvDestination.TV, controller.navigation.destination)
    }

    @After
    fun tearDown() {
        // The scope is cancelled before the player is released, and the final idle runs whatever
        // was already posted.
        scope.cancel()
        player.release()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun packageRequestOverlayClosesOnBackOrActivateAndSwallowsEverythingElse() {
        await { controller.loadState == UiLoadState.READY }
        // Down twice and Activate opens Packages; the second Activate requests its only package.
        press(NavIntent.Down, NavIntent.Down, NavIntent.Activate, NavIntent.Activate)
        await { controller.packageRequest != null }
        val shown = controller.navigation
        assertEquals(TvDestination.PACKAGES, shown.destination)
        // Each closing intent is tried in turn. The second round reopens the overlay with
        // Activate, which posts another request, hence 2 at the end.
        for (closing in listOf(NavIntent.Back, NavIntent.Activate)) {
            if (controller.packageRequest == null) {
                press(NavIntent.Activate)
                await { controller.packageRequest != null }
            }
            // While the overlay is open, it swallows every other intent: navigation stays as shown
            // and the request stays open.
            for (other in listOf(NavIntent.Up, NavIntent.Down, NavIntent.Left, NavIntent.Right, NavIntent.ToggleFullscreen, NavIntent.RevealMenu)) {
                press(other)
                assertEquals(other.toString(), shown, controller.navigation)
                assertNotNull(other.toString(), controller.packageRequest)
            }
            val requestsBefore = requests
            val refreshes = entitlementCalls
            press(closing)
            assertNull(controller.packageRequest)
            // Each close refreshes entitlements exactly once.
            await { entitlementCalls == refreshes + 1 }
            // Closing neither navigates (Back would go fullscreen) nor requests the package again.
            assertEquals(closing.toString(), shown, controller.navigation)
            assertEquals(requestsBefore, requests)
        }
        assertEquals(2, requests)
    }

    @Test
    fun controlsBarMovesBetweenControlsAndActivateTriggersTheFocusedOne() {
        startOnTv()
        press(NavIntent.Down)
        assertTrue(controller.navigation.controlsVisible)
        // Opening the controls focuses index 2. Three Rights stop at 4, the last control, next.
        assertEquals(2, controller.playerControlIndex)

        press(NavIntent.Right, NavIntent.Right, NavIntent.Right)
        assertEquals(4, controller.playerControlIndex)
        press(NavIntent.Activate)
        // Nothing plays yet, so next starts from the top of the list: the second channel.
        await { authorized.size == 2 && !controller.playbackLoading }
        assertEquals(listOf("a", "b"), authorized)
        // The zap cursor moves to b's position even though its authorization failed.
        assertEquals(1, controller.zapCursorIndex)

        press(NavIntent.Left, NavIntent.Left, NavIntent.Left, NavIntent.Left)
        // Four Lefts reach index 0, previous, which goes back to a.
        assertEquals(0, controller.playerControlIndex)
        press(NavIntent.Activate)
        await { authorized.size == 3 && !controller.playbackLoading }
        assertEquals("a", authorized.last())

        press(NavIntent.Right, NavIntent.Activate)
        // Index 1 is mute. Each Activate toggles it and sets a transient message.
        assertTrue(controller.player.isMuted)
        assertEquals("Audio silenciado", controller.transientMessage?.text)
        press(NavIntent.Activate)
        assertFalse(controller.player.isMuted)
        assertEquals("Audio activado", controller.transientMessage?.text)

        press(NavIntent.Right, NavIntent.Activate)
        // Index 2 is fullscreen: it hides the controls and moves focus to the player.
        assertTrue(controller.navigation.fullscreen)
        assertFalse(controller.navigation.controlsVisible)
        assertEquals(FocusZone.PLAYER, controller.navigation.zone)
    }
}
