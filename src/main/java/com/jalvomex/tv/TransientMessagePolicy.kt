/*
 * Maps each message kind to a duration in milliseconds: 1.5 s for confirmation, 2.2 s for warning
 * and 5 s for error. Because the when has no else branch, a new kind fails to compile until it is
 * mapped here.
 */
package com.jalvomex.tv

object TransientMessagePolicy {
    const val CONFIRMATION_MILLIS = 1_500L
    const val WARNING_MILLIS = 2_200L
    const val ERROR_MILLIS = 5_000L

    fun durationMillis(kind: TransientMessageKind): Long = when (kind) {
        TransientMessageKind.CONFIRMATION -> CONFIRMATION_MILLIS
        TransientMessageKind.WARNING -> WARNING_MILLIS
        TransientMessageKind.ERROR -> ERROR_MILLIS
    }
}
