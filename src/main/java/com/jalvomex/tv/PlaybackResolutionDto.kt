/*
 * Playback authorization returned by the API: session id and token, timestamps kept as strings,
 * protection and access details, and the stream source.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackResolutionDto(
    val channelId: String,
    val playbackSessionId: String,
    val playbackToken: String,
    val issuedAt: String,
    val expiresAt: String,
    val renewAfter: String,
    val protectionLevel: String,
    val accessType: String,
    val source: PlaybackStreamDto,
)
