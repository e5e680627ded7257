/*
 * Chooses the channel to start with. If media is already loaded, it keeps the current channel and
 * does not authorize. Otherwise it picks the default channel when canPlay allows it, or else the
 * first playable channel. It asks for authorization only when a channel was found.
 */
package com.jalvomex.tv

object DefaultPlaybackPolicy {
    fun plan(
        config: EffectiveTvConfig,
        channels: List<ChannelDto>,
        entitlements: Map<String, ChannelEntitlementDto>,
        playerHasMedia: Boolean,
        currentChannelId: String?,
    ): InitialPlaybackPlan {
        if (playerHasMedia) {
            val current = channels.firstOrNull { it.id == currentChannelId }
            return InitialPlaybackPlan(channel = current, authorize = false)
        }
        val selected = channels.firstOrNull { it.id == config.defaultChannelId && it.canPlay(entitlements) }
            ?: channels.firstOrNull { it.canPlay(entitlements) }
        return InitialPlaybackPlan(channel = selected, authorize = selected != null)
    }
}
