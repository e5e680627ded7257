/*
 * Maps each ChannelInfoKind to its label and flags: every kind but PLAYING counts as an attempt,
 * and only PREMIUM_ATTEMPT offers packages.
 */
package com.jalvomex.tv

object ChannelInfoPolicy {
    /**
     * 5,000 ms, five seconds.
     */
    const val DISPLAY_MILLIS = 5_000L

    fun isAttempt(kind: ChannelInfoKind): Boolean = kind != ChannelInfoKind.PLAYING

    fun metadata(kind: ChannelInfoKind): String = when (kind) {
        ChannelInfoKind.PLAYING -> "EN VIVO"
        ChannelInfoKind.PREMIUM_ATTEMPT -> "Canal Premium"
        ChannelInfoKind.UNAVAILABLE_ATTEMPT -> "Señal no disponible"
    }

    fun showPackagesAction(kind: ChannelInfoKind): Boolean = kind == ChannelInfoKind.PREMIUM_ATTEMPT
}
