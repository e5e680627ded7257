package com.jalvomex.tv

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.first

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)
private val RefinedPanel = Color(0xFF0C1D2D)

@Composable
private fun RefinedRail(controller: TvAppController, modifier: Modifier) {
    val navigation = controller.navigation
    val icons = listOf("⌂", "▣", "▤")
    Column(
        modifier = modifier
            .background(RefinedPanel.copy(alpha = 0.6f))
            .padding(horizontal = 10.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Padding after the border insets the logo 2 dp inside the white ring.
        Image(
            painter = painterResource(VariantBranding.railLogoRes),
            contentDescription = "Sonrisas TV",
            modifier = Modifier
                .size(62.dp)
                .clip(CircleShape)
                .border(1.dp, Color.White, CircleShape)
                .padding(2.dp)
                .testTag("rail-brand-logo"),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(16.dp))
        // icons is indexed by entry position, so each icon pairs with the destination in the same
        // order, and more than three destinations would throw IndexOutOfBoundsException.
        TvDestination.entries.forEachIndexed { index, destination ->
            RefinedRailItem(
                icon = icons[index],
                label = destination.label,
                focused = navigation.zone == FocusZone.RAIL && navigation.railIndex == index,
                active = navigation.destination == destination,
                modifier = Modifier.testTag("rail-${destination.name.lowercase()}"),
            )
        }
    }
}

@Composable
private fun RefinedRailItem(
    icon: String,
    label: String,
    focused: Boolean,
    active: Boolean,
    modifier: Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (focused) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(8.dp)) else Modifier
            ),
        shape = RoundedCornerShape(8.dp),
        color = when {
            // Focused takes precedence over active when both hold.
            focused -> Color(0x8A174652)
            active -> Color(0x70172D43)
            else -> Color.Transparent
        },
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text = icon, color = if (focused) RefinedCyan else RefinedText, fontSize = 19.sp)
            // A single line keeps every rail item the same height.
            Text(
                text = label,
                color = RefinedMuted,
                fontSize = 9.sp,
                maxLines = 1,
            )
        }
    }
}

// Waits until the list has laid out some items, then scrolls by whole rows so the selected index is visible.
private suspend fun keepLogicalSelectionVisible(listState: LazyListState, selectedIndex: Int, rowStepPx: Float) {
    // Suspends until the first layout that has visible items, since an empty list has no first or
    // last index to compare against.
    val visibleIndices = snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.index } }
        .first { it.isNotEmpty() }
    // The delta is a count of rows, not pixels.
    val delta = ListFocusScrollPolicy.scrollDeltaItems(
        selectedIndex = selectedIndex,
        firstVisible = visibleIndices.first(),
        lastVisible = visibleIndices.last(),
    )
    // Rows are assumed to share one height: a delta of 2 with rowStepPx 120 scrolls 240 px. A zero
    // delta skips the animation.
    if (delta != 0) listState.animateScrollBy(delta * rowStepPx)
}
