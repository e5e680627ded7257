package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView

private val Night = Color(0xFF07121F)
private val Cyan = Color(0xFF00D8E6)
private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun PlayerSurface(
    controller: TvAppController,
    modifier: Modifier = Modifier,
) {
    // Without media, show a placeholder instead of the player view
    if (!controller.player.hasMedia) {
        Box(
            modifier
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0xFF123B4A), Night)
                    )
                )
        ) {
            Text(
                "Selecciona un canal",
                modifier = Modifier.align(Alignment.Center),
                color = SecondaryText,
                fontSize = 20.sp,
            )
        }
        // Returning here keeps the AndroidView out of composition, so the PlayerView is dropped
        // whenever media goes away.
        return
    }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            PlayerView(context).apply {
                // Built-in controls stay hidden, and keepScreenOn keeps the display awake while
                // this view is shown.
                useController = false
                keepScreenOn = true
                // The factory runs once per view, so the update block reassigns the player when
                // this recomposes with a different instance.
                player = controller.player.player
            }
        },
        update = { it.player = controller.player.player },
    )
}

@Composable
private fun Rail(controller: TvAppController, modifier: Modifier = Modifier) {
    val navigation = controller.navigation
    Column(
        modifier
            .background(Color(0xF2081726))
            .padding(horizontal = 14.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "LG",
            modifier = Modifier.padding(12.dp),
            color = Cyan,
            fontSize = 27.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.height(30.dp))
        // Rail position follows enum order, so railIndex must index TvDestination.entries. Focus
        // (zone plus index) and selection (current destination) are checked separately, so one
        // card can be focused while another is selected.
        TvDestination.entries.forEachIndexed { index, destination ->
            SelectionCard(
                destination.label,
                navigation.zone == FocusZone.RAIL && navigation.railIndex == index,
                navigation.destination == destination,
                Modifier.testTag("rail-${destination.name.lowercase()}"),
            )
        }
    }
}
