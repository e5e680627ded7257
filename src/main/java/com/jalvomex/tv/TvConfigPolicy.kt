/*
 * Turns the possibly missing remote config into the values the app uses, swapping out-of-range
 * numbers for DEFAULT's and dropping an unconfirmed default channel.
 */
package com.jalvomex.tv

object TvConfigPolicy {
    val DEFAULT = EffectiveTvConfig(true, null, 5, true, 3, 0)
    fun resolve(remote: TvConfigDto?): EffectiveTvConfig {
        if (remote == null) return DEFAULT
        // The channel is kept only when its status is AVAILABLE and the nested channel's id
        // matches; a mismatched or missing nested channel yields null.
        val resolved = remote.defaultChannelStatus == "AVAILABLE" && remote.defaultChannel?.id == remote.defaultChannelId
        // Example: a menuAutoHideSeconds of 0 or 301 falls back to DEFAULT's value, and a revision
        // of -3 becomes 0.
        return EffectiveTvConfig(
            enabled = remote.enabled,
            defaultChannelId = if (resolved) remote.defaultChannelId else null,
            menuAutoHideSeconds = remote.menuAutoHideSeconds.takeIf { it in 1..300 } ?: DEFAULT.menuAutoHideSeconds,
            bannersEnabled = remote.homeBanners.enabled,
            bannerIntervalSeconds = remote.homeBanners.intervalSeconds.takeIf { it in 1..3600 } ?: DEFAULT.bannerIntervalSeconds,
            revision = remote.revision.coerceAtLeast(0),
        )
    }
}
