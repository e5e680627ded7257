/*
 * Runs the TV app as a single Compose activity. It hides the system bars and builds the API, local
 * store and gateways, then passes them to one TvAppController. System back presses reach that
 * controller as NavIntent.Back. The player controller is kept as a field so onStop and onDestroy
 * can pause or release it, as PlayerLifecyclePolicy decides.
 */
package com.jalvomex.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {
    private lateinit var playerController: TvPlayerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws under the system bars; once hidden, they come back only briefly after a
        // swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // The catalog, playback and package-request gateways all share one api instance and one
        // installationManager instance.
        val api = ApiFactory.create()
        val store = TvLocalStore(applicationContext)
        val installationManager = InstallationManager(api, store)
        val catalog = TvCatalogRepository(api, installationManager)
        val playback = PlaybackGateway(api, installationManager)
        val packageRequests = PackageRequestGateway(api, installationManager)
        playerController = TvPlayerController(applicationContext)

        setContent {
            val scope = rememberCoroutineScope()
            // remember keeps a single controller across recompositions, tied to this composition's
            // coroutine scope.
            val appController = remember {
                TvAppController(catalog, playback, packageRequests, store, playerController, scope)
            }
            BackHandler {
                appController.onIntent(NavIntent.Back)
            }
            JalvoMexTheme {
                RefinedJalvoMexApp(appController)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (PlayerLifecyclePolicy.onStop(playerController.hasMedia) == LifecycleCommand.PAUSE) playerController.pause()
    }

    override fun onDestroy() {
        // The isInitialized check skips release when onCreate never assigned the lateinit player.
        if (::playerController.isInitialized &&
            PlayerLifecyclePolicy.onDestroy() == LifecycleCommand.RELEASE
        ) {
            playerController.release()
        }
        super.onDestroy()
    }
}
