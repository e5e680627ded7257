/*
 * Renders one channel row of a lazy list by index. It reads shared navigation state and the app
 * controller to decide the selected, favorite and playing flags, then passes them to ChannelCard.
 */
package com.jalvomex.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ChannelColumnItem(
    private val items: List<ChannelDto>,
    private val state: NavigationState,
    private val controller: TvAppController
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Selection needs both conditions: the same index in another focus zone leaves this card
        // unselected.
        val selected = state.zone == FocusZone.SECONDARY && state.secondaryIndex == index
        val isFavorite = controller.favorites.contains(channel.id)
        val isPlaying = channel.id == controller.selectedChannel?.id
        ChannelCard(
            dto = channel,
            selected = selected,
            favorite = isFavorite,
            playing = isPlaying
        )
    }
}
