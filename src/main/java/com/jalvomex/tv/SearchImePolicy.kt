/*
 * A query change never requests the IME; an explicit request does so only during search mode,
 * while its revision exceeds the consumed revision.
 */
package com.jalvomex.tv

object SearchImePolicy {
    fun queryChangeRequestsIme(): Boolean = false

    fun shouldRequestIme(
        explicitRequestRevision: Int,
        consumedRequestRevision: Int,
        searchModeActive: Boolean,
    ): Boolean =
        searchModeActive && explicitRequestRevision > consumedRequestRevision
}
