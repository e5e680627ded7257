/*
 * Shows the video surface only when media is present and the destination is TV or PACKAGES.
 */
package com.jalvomex.tv

internal object PlayerPresentationPolicy {
    fun videoSurfaceVisible(destination: TvDestination, hasMedia: Boolean): Boolean =
        hasMedia && (destination == TvDestination.TV || destination == TvDestination.PACKAGES)

    fun releaseForInternalNavigation(from: TvDestination, to: TvDestination): Boolean = false
}
