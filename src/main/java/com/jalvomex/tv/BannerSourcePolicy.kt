package com.jalvomex.tv

/**
 * Decides which carousel source to show. Remote banners are used whenever the API
 * returns any; local artwork is only a fallback when the API returns none.
 */
object BannerSourcePolicy {
    /**
     * Zero or negative counts mean no remote banners.
     */
    fun useRemote(remoteCount: Int): Boolean = remoteCount > 0

    /**
     * When both counts are zero, neither source is chosen.
     */
    fun useLocalFallback(remoteCount: Int, localCount: Int): Boolean =
        remoteCount == 0 && localCount > 0
}
