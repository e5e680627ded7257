package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import coil3.compose.AsyncImage

private val Cyan = Color(0xFF00D8E6)
private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun HomeBanner(dto: BannerDto) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .background(Color(0xFF10293B), RoundedCornerShape(18.dp))
            .testTag("home-banner")
    ) {
        AsyncImage(model = tvImage(dto), contentDescription = dto.title, modifier = Modifier.fillMaxSize())
        // Box draws children in declaration order, so this scrim sits over the image. It is
        // darkest on the left, where the title column is placed.
        Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color(0xE607121F), Color.Transparent))))
        Column(modifier = Modifier.align(Alignment.CenterStart).padding(38.dp).fillMaxWidth(0.55f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(dto.title, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            dto.subtitle?.let { Text(it, color = SecondaryText, fontSize = 17.sp) }
        }
    }
}

@Composable
private fun TvScreen(controller: TvAppController) {
    Box(modifier = Modifier.fillMaxSize()) {
        PlayerSurface(controller, Modifier.fillMaxSize().testTag("tv-player-background"))
        // Scrim over the player, opaque on the left under the columns and clear on the right, so
        // video stays visible beside the menu.
        Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color(0xE807121F), Color(0x9907121F), Color.Transparent))))
        if (controller.navigation.menuVisible) {
            Row(modifier = Modifier.fillMaxSize()) {
                // Fixed widths total 765dp (150 + 270 + 345); the rest of the row is left empty.
                Rail(controller, Modifier.fillMaxHeight().width(150.dp))
                PrimaryColumn(controller, Modifier.fillMaxHeight().width(270.dp))
                ChannelColumn(controller, Modifier.fillMaxHeight().width(345.dp))
            }
            // Declared after the Row so the controls draw on top of the columns.
            PlayerControls(controller, Modifier.align(Alignment.BottomCenter))
        }
        // Drawn last so the spinner sits above the menu. It shows whenever playback is loading,
        // even with the menu hidden.
        if (controller.playbackLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Cyan)
    }
}
