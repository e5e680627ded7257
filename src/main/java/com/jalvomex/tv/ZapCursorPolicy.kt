/*
 * Picks the channel index a zap by delta moves to, wrapping past either end of the list.
 */
package com.jalvomex.tv

internal object ZapCursorPolicy {
    fun nextIndex(cursorIndex: Int, playingIndex: Int, delta: Int, channelCount: Int): Int {
        if (channelCount <= 0) return -1
        val start = when {
            cursorIndex in 0 until channelCount -> cursorIndex
            playingIndex in 0 until channelCount -> playingIndex
            else -> 0
        }
        // floorMod wraps negatives: start 0, delta -1 and five channels give 4.
        return Math.floorMod(start + delta, channelCount)
    }
}
