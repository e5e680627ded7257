/*
 * Carries a playback session id and its token, both required non-null strings.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RenewPlaybackRequest(
    val playbackSessionId: String,
    val playbackToken: String,
)
