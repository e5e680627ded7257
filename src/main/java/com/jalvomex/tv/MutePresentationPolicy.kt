/*
 * Picks the speaker glyph to show for the current mute state.
 */
package com.jalvomex.tv

object MutePresentationPolicy {
    fun icon(isMuted: Boolean): String = if (isMuted) "🔇" else "🔊"
}
