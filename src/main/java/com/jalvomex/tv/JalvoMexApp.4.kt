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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun ChannelColumn(
    controller: TvAppController,
    modifier: Modifier = Modifier
) {
    val channels = controller.visibleChannels
    val navigation = controller.navigation
    val listState = rememberLazyListState()
    // Keep the selected channel scrolled into view
    LaunchedEffect(navigation.secondaryIndex, channels.size) {
        // This guard is required: on an empty list lastIndex is -1, and coerceIn(0, -1) throws
        // IllegalArgumentException.
        if (channels.isNotEmpty()) {
            // Clamping handles an index left stale after the list shrinks, e.g. index 12 with 5
            // channels scrolls to 4.
            listState.scrollToItem(navigation.secondaryIndex.coerceIn(0, channels.lastIndex))
        }
    }

    Column(
        modifier
            .background(Color(0xD9122335))
            .padding(18.dp)
    ) {
        Text(controller.activePrimary.label, fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
        Text("${channels.size} canales", color = SecondaryText, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        if (channels.isEmpty()) {
            Text("Sin resultados", color = SecondaryText)
        } else {
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // LazyColumn needs unique keys, so two channels with the same id would throw.
                // Keying by id also keeps item state tied to the channel when filtering reorders
                // the list.
                itemsIndexed(channels, key = { _, channel -> channel.id }) { index, channel ->
                    ChannelColumnItem(index, channel, navigation, controller)
                }
            }
        }
    }
}
