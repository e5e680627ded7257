package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView

@Composable
private fun RefinedTv(controller: TvAppController, channelInfoVisible: Boolean) {
    val navigation = controller.navigation
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        RefinedPlayerSurface(controller, Modifier.fillMaxSize().testTag("tv-player-background"))
        if (navigation.menuVisible || navigation.primaryVisible || navigation.secondaryVisible) {
            // The scrim covers only the left side behind the panels and turns transparent at 75%
            // of the width.
            Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(0f to Color(0xA307121F), 0.48f to Color(0x4D07121F), 0.75f to Color.Transparent)))
        }
        // With all three panels shown, the row takes 116 + 225 + 320 = 661dp from the left.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (navigation.menuVisible) RefinedRail(controller, Modifier.fillMaxHeight().width(116.dp))
            if (navigation.primaryVisible) RefinedPrimary(controller, Modifier.fillMaxHeight().width(225.dp))
            if (navigation.secondaryVisible) RefinedChannels(controller, Modifier.fillMaxHeight().width(320.dp))
        }
        // The bottom padding rises from 20dp to 78dp while the controls bar is shown, so the
        // channel info sits above the bar.
        if (channelInfoVisible || navigation.controlsVisible) {
            // A null channel shows nothing, even when channelInfoVisible is true.
            controller.channelInfoChannel?.let { channel ->
                RefinedActiveChannel(
                    channel, controller.channelInfoKind,
                    controller.packagesActionAvailable, controller.packagesActionFocused,
                    Modifier.align(Alignment.BottomEnd).padding(end = 20.dp, bottom = if (navigation.controlsVisible) 78.dp else 20.dp).testTag("active-channel-info")
                )
            }
        }
        if (navigation.controlsVisible) RefinedPlayerControls(controller, Modifier.align(Alignment.BottomCenter).testTag("player-controls-bar"))
        if (controller.playbackLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(34.dp), color = RefinedCyan, strokeWidth = 3.dp)
    }
}

@Composable
private fun RefinedPlayerSurface(controller: TvAppController, modifier: Modifier) {
    // With no media, this returns before AndroidView, so no PlayerView is created until a channel
    // has media.
    if (!controller.player.hasMedia) {
        Box(modifier.background(Brush.radialGradient(listOf(Color(0xFF123743), RefinedNight))), contentAlignment = Alignment.Center) {
            Text("Selecciona un canal", color = RefinedMuted, fontSize = 15.sp)
        }
        return
    }
    // The factory runs only when the view is first created, so update sets the player again each
    // time it runs, keeping the view bound to controller.player.player. The built-in controller is
    // off because RefinedPlayerControls draws the controls instead.
    AndroidView(
        factory = { context ->
            PlayerView(context).apply { useController = false; keepScreenOn = true; player = controller.player.player }
        },
        update = { it.player = controller.player.player },
        modifier = modifier,
    )
}

private val RefinedNight = Color(0xFF07121F)
private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedMuted = Color(0xFFB8C4D9)
