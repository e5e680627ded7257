/*
 * Keeps the player surface exactly when hasMedia is true.
 */
package com.jalvomex.tv

object PackageOverlayPolicy {
    fun keepsPlayerSurface(hasMedia: Boolean): Boolean = hasMedia
}
