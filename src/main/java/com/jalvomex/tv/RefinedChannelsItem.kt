/*
 * Draws one channel card, with focus, favorite and selected flags taken from navigation state and
 * controller.
 */
package com.jalvomex.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RefinedChannelsItem(
    private val items: List<ChannelDto>,
    private val state: NavigationState,
    private val controller: TvAppController
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Focus applies only while the secondary zone is active and its index matches this row.
        val focused = state.zone == FocusZone.SECONDARY && state.secondaryIndex == index

        RefinedChannelCard(channel, focused, controller.favorites.contains(channel.id), channel.id == controller.selectedChannel?.id)
    }
}
