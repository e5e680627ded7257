/*
 * Maps load results to a state, checking failure, then disabled, then empty, so one failed load
 * shows ERROR even when channels exist.
 */
package com.jalvomex.tv

internal object UiStatePolicy {
    fun from(channelCount: Int, enabled: Boolean, failed: Boolean): UiLoadState = when {
        failed -> UiLoadState.ERROR
        !enabled -> UiLoadState.DISABLED
        channelCount == 0 -> UiLoadState.EMPTY
        else -> UiLoadState.READY
    }
}
