package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

private val RefinedNight = Color(0xFF07121F)
private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedPurple = Color(0xFF927BFF)
private val RefinedGold = Color(0xFFFFC94D)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)
private val RefinedPanel = Color(0xFF0C1D2D)


// Top-level entry composable of the refined TV screen: routes focus, remote keys,
// auto-hide timers and the load state of the TV shell.
@Composable
fun RefinedJalvoMexApp(controller: TvAppController) {
    val root = remember { FocusRequester() }
    val navigation = controller.navigation
    var showChannelInfo by remember { mutableStateOf(false) }
    val transientMessage = controller.transientMessage

    // Hiding the keyboard gives focus back to the root box, so remote keys reach its preview
    // handler again.
    LaunchedEffect(navigation.keyboardVisible) {
        if (!navigation.keyboardVisible) root.requestFocus()
    }
    // Any change in these keys cancels a pending delay and starts over, so each interaction resets
    // the menu auto-hide timer.
    LaunchedEffect(
        controller.interactionRevision,
        navigation.destination,
        navigation.fullscreen,
        navigation.menuVisible,
        navigation.keyboardVisible,
        controller.snapshot?.config?.revision,
    ) {
        // With no snapshot or config loaded yet, the default config sets the delay.
        val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
        if (
            navigation.destination == TvDestination.TV && navigation.menuVisible && !navigation.fullscreen && !navigation.keyboardVisible
        ) { delay(MenuAutoHidePolicy.delayMillis(config)); controller.hideTvMenu() }
    }
    LaunchedEffect(navigation.destination, navigation.fullscreen, navigation.controlsVisible, controller.channelInfoChannel?.id, controller.channelInfoRevision) {
        if (navigation.destination == TvDestination.TV && controller.channelInfoChannel != null) {
            showChannelInfo = true
            if (ChannelInfoPolicy.isAttempt(controller.channelInfoKind)) {
                // The revision is read before the 5000 ms wait, so the expiry names the info that
                // was showing when the timer started, not a newer one.
                val revision = controller.channelInfoRevision; delay(5000L); controller.expireAttemptedChannelInfo(revision)
            } else if (!navigation.controlsVisible) {
                delay(5000L); showChannelInfo = false
            }
        } else showChannelInfo = false
    }
    // A new message revision restarts the timer; a null message ends the effect at once.
    LaunchedEffect(transientMessage?.revision) {
        val message = transientMessage ?: return@LaunchedEffect
        delay(TransientMessagePolicy.durationMillis(message.kind))
        controller.dismissTransientMessage(message.revision)
    }

    Box(
        modifier = Modifier.fillMaxSize().background(RefinedNight).testTag("tv-root-refined").focusRequester(root)
            .onPreviewKeyEvent { handleRefinedRemoteEvent(it.key, it.type, controller) }.focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (navigation.fullscreen) {
            RefinedPlayerSurface(controller, Modifier.fillMaxSize().testTag("fullscreen-player"))
            if (showChannelInfo || navigation.controlsVisible) {
                controller.channelInfoChannel?.let {
                    RefinedActiveChannel(
                        it,
                        controller.channelInfoKind,
                        controller.packagesActionAvailable,
                        controller.packagesActionFocused,
                        Modifier.align(Alignment.BottomEnd).padding(end = 22.dp, bottom = if (navigation.controlsVisible) 78.dp else 20.dp).testTag("fullscreen-channel-info"),
                    )
                }
            }
            if (navigation.controlsVisible) RefinedPlayerControls(controller, Modifier.align(Alignment.BottomCenter).testTag("fullscreen-player-controls"))
            controller.transientMessage?.let { RefinedMessage(it.text, Modifier.align(Alignment.TopCenter)) }
        } else {
            // Outside fullscreen, destinations render only when the load state is READY.
            when (controller.loadState) {
                UiLoadState.LOADING -> RefinedStatus("Conectando con LatinGo.tv…", true, null)
                UiLoadState.ERROR -> RefinedStatus(controller.message ?: "Sin conexión", false, "OK · Reintentar")
                UiLoadState.EMPTY -> RefinedStatus("No hay canales disponibles para TV.", false, "OK · Actualizar")
                UiLoadState.DISABLED -> RefinedStatus("La experiencia TV está deshabilitada temporalmente.", false, null)
                UiLoadState.READY -> when (navigation.destination) {
                    TvDestination.HOME -> RefinedHome(controller)
                    TvDestination.TV -> RefinedTv(controller, showChannelInfo)
                    TvDestination.PACKAGES -> RefinedPackages(controller)
                }
            }
            controller.transientMessage?.let { RefinedMessage(it.text, Modifier.align(Alignment.TopCenter)) }
            // Drawn last so the overlay sits above the screen and any message.
            controller.packageRequest?.let { RefinedPackageRequestOverlay(it) }
        }
    }
}
