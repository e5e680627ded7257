/*
 * Settings snapshot: an on/off switch, a default channel, menu and banner timings in seconds, and
 * a revision.
 */
package com.jalvomex.tv

data class EffectiveTvConfig(
    val enabled: Boolean,
    val defaultChannelId: String?,
    val menuAutoHideSeconds: Int,
    val bannersEnabled: Boolean,
    val bannerIntervalSeconds: Int,
    val revision: Int,
)
