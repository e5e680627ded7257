/*
 * Turns the configured menu auto-hide seconds into a millisecond delay, so 5 seconds becomes 5000.
 */
package com.jalvomex.tv

object MenuAutoHidePolicy {
    fun delayMillis(config: EffectiveTvConfig): Long = config.menuAutoHideSeconds.toLong() * 1000L
}
