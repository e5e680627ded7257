package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Cyan = Color(0xFF00D8E6)
private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun PlayerControls(controller: TvAppController, modifier: Modifier = Modifier) {
    // The order here is relied on elsewhere: index 3 must stay "Favorito" for the active check,
    // and each index becomes the control's test tag, e.g. "player-control-4" for "Canal +". The
    // second label offers the opposite of the current state, showing "Audio" while muted.
    val labels = listOf("Canal −", if (controller.player.isMuted()) "Audio" else "Mute", "Fullscreen", "Favorito", "Canal +")
    Row(
        modifier = modifier
            .padding(bottom = 25.dp)
            .background(Color(0xE6081726), RoundedCornerShape(16.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A control shows focus only while navigation is in the PLAYER zone, so a leftover
        // playerControlIndex highlights nothing elsewhere.
        labels.forEachIndexed { index, label ->
            val focused = controller.navigation.zone == FocusZone.PLAYER && controller.playerControlIndex == index
            // The "Favorito" control is highlighted when the selected channel is a favorite.
            val active = index == 3 && controller.favorites.contains(controller.selectedChannel?.id)
            SelectionCard(
                text = label,
                selected = focused,
                active = active,
                modifier = Modifier.width(116.dp).testTag("player-control-$index"),
            )
        }
    }
}

@Composable
private fun SelectionCard(text: String, selected: Boolean, active: Boolean, modifier: Modifier = Modifier) {
    // The focus border comes after the caller's modifier, so it is drawn inside the given width
    // rather than resizing the card.
    val visualFocus = modifier.then(if (selected) Modifier.border(2.dp, Cyan, RoundedCornerShape(10.dp)) else Modifier)
    Surface(
        modifier = visualFocus,
        shape = RoundedCornerShape(10.dp),
        color = when {
            // Focus wins over active, so a focused favorite shows only the focus color.
            selected -> Color(0xFF174652)
            active -> Color(0xFF172D43)
            else -> Color.Transparent
        },
    ) {
        // Labels wrap to at most two lines and then ellipsize, which caps each card's height.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            color = if (selected || active) Color.White else SecondaryText,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun Metric(label: String, value: String) {
    Column(
        Modifier
            .width(145.dp)
            .background(Color(0xFF102133), RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        Text(value, color = Cyan, fontSize = 25.sp, fontWeight = FontWeight.Bold)
        Text(label, color = SecondaryText, fontSize = 13.sp)
    }
}

@Composable
private fun EmptyPanel(text: String) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(160.dp)
            .background(Color(0xFF102133), RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = SecondaryText)
    }
}
