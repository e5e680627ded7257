package com.jalvomex.tv

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.tv.RuleFixtures.channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.core.edit
import okhttp3.ResponseBody.Companion.toResponseBody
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
import retrofit2.HttpException
import retrofit2.Response

/** TvAppController with its real collaborators against a fake API: the package request overlay and the controls bar. */
@RunWith(RobolectricTestRunner::class)
class TvAppControllerIntentsTest {
    private class FakeApi : JalvoMexApi {
        val channels = listOf(channel("a", sortOrder = 1), channel("b", sortOrder = 2), channel("c", sortOrder = 3))
        val authorized = mutableListOf<String>()
        var requests = 0
        var entitlementCalls = 0
        override suspend fun register(body: RegisterInstallationRequest) = ApiItem(InstallationDto("i", "tok", "proof"))
        override suspend fun tvConfig() = ApiItem(TvConfigDto())
        override suspend fun banners(platform: String) = ApiList<BannerDto>(emptyList())
        override suspend fun countries() = ApiList(listOf(RuleFixtures.country))
        override suspend fun categories() = ApiList<CategoryDto>(emptyList())
        override suspend fun channels(platform: String, page: Int, limit: Int) = ApiPage(channels, PageMeta(1, 100, 3, 1))
        override suspend fun packages(platform: String) =
            ApiList(listOf(PackageDto("p", "Plus", "plus", variants = listOf(PackageVariantDto("v", "10", "USD", 30)))))
        override suspend fun entitlements(authorization: String): ApiItem<EntitlementSummaryDto> {
            entitlementCalls++
            return ApiItem(EntitlementSummaryDto(EntitlementDeviceDto("d", "ACTIVE", false, false), emptyList(), emptyList()))
        }
        override suspend fun createPackageRequest(authorization: String, body: CreatePackageRequestDto): ApiItem<PackageRequestDto> {
            requests++
            return ApiItem(PackageRequestDto("r$requests", body.requestId, "ABC", "PENDING", PackageRequestPackageDto("p", "Plus"),
                PackageRequestVariantDto("v"), 30, "10", "USD", "TV", "https://wa.me/1", "Hola"))
        }
        // Every authorization fails, so ExoPlayer is never given media.
        override suspend fun authorizePlayback(channelId: String, authorization: String): PlaybackResponseDto {
            authorized += channelId
            throw HttpException(Response.error<Any>(503, "".toResponseBody()))
        }
        override suspend fun renewPlayback(channelId: String, authorization: String, request: RenewPlaybackRequest) =
            throw UnsupportedOperationException()
    }

    private val api = FakeApi()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val player = TvPlayerController(ApplicationProvider.getApplicationContext())
    private val controller = ApplicationProvider.getApplicationContext<android.content.Context>().let { context ->
        val store = TvLocalStore(context)
        val installation = InstallationManager(api, store)
        TvAppController(TvCatalogRepository(api, installation), PlaybackGateway(api, installation),
            PackageRequestGateway(api, installation), store, player, scope)
    }

    /** Runs the main looper until [done] holds (the store answers from its own thread). */
    private fun await(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun press(vararg intents: NavIntent) = intents.forEach { controller.onIntent(it) }

    private fun startOnTv() {
        await { controller.loadState == UiLoadState.READY && api.authorized.isNotEmpty() && !controller.playbackLoading }
        press(NavIntent.Down, NavIntent.Activate)
        assertEquals(TvDestination.TV, controller.navigation.destination)
    }

    @After
    fun tearDown() {
        scope.cancel()
        player.release()
        shadowOf(Looper.getMainLooper()).idle()
        // The DataStore outlives the test in this JVM: leave it empty for the next one.
        runBlocking { ApplicationProvider.getApplicationContext<android.content.Context>().tvDataStore.edit { it.clear() } }
    }

    @Test
    fun packageRequestOverlayClosesOnBackOrActivateAndSwallowsEverythingElse() {
        await { controller.loadState == UiLoadState.READY }
        press(NavIntent.Down, NavIntent.Down, NavIntent.Activate, NavIntent.Activate)
        await { controller.packageRequest != null }
        val shown = controller.navigation
        assertEquals(TvDestination.PACKAGES, shown.destination)
        for (closing in listOf(NavIntent.Back, NavIntent.Activate)) {
            if (controller.packageRequest == null) {
                press(NavIntent.Activate)
                await { controller.packageRequest != null }
            }
            for (other in listOf(NavIntent.Up, NavIntent.Down, NavIntent.Left, NavIntent.Right, NavIntent.ToggleFullscreen, NavIntent.RevealMenu)) {
                press(other)
                assertEquals(other.toString(), shown, controller.navigation)
                assertNotNull(other.toString(), controller.packageRequest)
            }
            val requests = api.requests
            val refreshes = api.entitlementCalls
            press(closing)
            assertNull(controller.packageRequest)
            await { api.entitlementCalls == refreshes + 1 }
            // Closing neither navigates (Back would go fullscreen) nor requests the package again.
            assertEquals(closing.toString(), shown, controller.navigation)
            assertEquals(requests, api.requests)
        }
        assertEquals(2, api.requests)
    }

    @Test
    fun controlsBarMovesBetweenControlsAndActivateTriggersTheFocusedOne() {
        startOnTv()
        press(NavIntent.Down)
        assertTrue(controller.navigation.controlsVisible)
        assertEquals(2, controller.playerControlIndex)

        press(NavIntent.Right, NavIntent.Right, NavIntent.Right)
        assertEquals(4, controller.playerControlIndex)
        press(NavIntent.Activate)
        // Nothing plays yet, so next starts from the top of the list: the second channel.
        await { api.authorized.size == 2 && !controller.playbackLoading }
        assertEquals(listOf("a", "b"), api.authorized)
        assertEquals(1, controller.zapCursorIndex)

        press(NavIntent.Left, NavIntent.Left, NavIntent.Left, NavIntent.Left)
        assertEquals(0, controller.playerControlIndex)
        press(NavIntent.Activate)
        await { api.authorized.size == 3 && !controller.playbackLoading }
        assertEquals("a", api.authorized.last())

        press(NavIntent.Right, NavIntent.Activate)
        assertTrue(controller.player.isMuted)
        assertEquals("Audio silenciado", controller.transientMessage?.text)
        press(NavIntent.Activate)
        assertFalse(controller.player.isMuted)
        assertEquals("Audio activado", controller.transientMessage?.text)

        press(NavIntent.Right, NavIntent.Activate)
        assertTrue(controller.navigation.fullscreen)
        assertFalse(controller.navigation.controlsVisible)
        assertEquals(FocusZone.PLAYER, controller.navigation.zone)
    }
}
