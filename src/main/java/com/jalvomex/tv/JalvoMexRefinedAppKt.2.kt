package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceIn

private val RefinedText = Color(0xFFEAF4F7)

private val RefinedMuted = Color(0xFFB8C4D9)

private val RefinedPanel = Color(0xFF0C1D2D)

@Composable
private fun RefinedChannels(
    controller: TvAppController,
    modifier: Modifier,
) {
    val channels = controller.visibleChannels
    val navigation = controller.navigation
    val state = rememberLazyListState()

    // Converted once per composition because LocalDensity is only readable here; at density 2.0,
    // 60.dp gives 120px.
    val rowStepPx = with(LocalDensity.current) {
        60.dp.toPx()
    }
    // Keyed on the index and the list size, so it re-runs when the selection moves or filtering
    // changes the count, clamping an index left past the new end.
    LaunchedEffect(navigation.secondaryIndex, channels.size) {
        // coerceIn(0, lastIndex) throws when the list is empty, because the range would be 0..-1,
        // so scrolling is skipped until channels exist.
        if (channels.isNotEmpty()) {
            keepLogicalSelectionVisible(
                listState = state,
                selectedIndex = navigation.secondaryIndex.coerceIn(0, channels.lastIndex),
                rowStepPx = rowStepPx
            )
        }
    }

    Column(
        modifier = modifier
            .background(RefinedPanel.copy(alpha = 0.50f))
            .padding(horizontal = 10.dp, vertical = 14.dp)
    ) {
        // A blank search query falls back to the primary label.
        Text(
            text = if (controller.activePrimary.kind == PrimaryKind.SEARCH && controller.searchQuery.isNotBlank()) "Buscar: ${controller.searchQuery}" else controller.activePrimary.label,
            color = RefinedText,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            "${channels.size} canales",
            color = RefinedMuted,
            fontSize = 10.sp
        )
        Spacer(Modifier.height(8.dp))

        if (channels.isEmpty()) {
            Text("Sin resultados", color = RefinedMuted, fontSize = 12.sp)
        } else {
            LazyColumn(
                state = state,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Ids must be unique: LazyColumn rejects duplicate keys.
                itemsIndexed(channels, key = { _, channel -> channel.id }) { index, channel ->
                    RefinedChannelItem(index, channel, channels, navigation, controller)
                }
            }
        }
    }
}
