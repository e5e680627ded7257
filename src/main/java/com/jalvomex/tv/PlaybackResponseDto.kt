/*
 * Envelope whose single required data field carries a PlaybackResolutionDto.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackResponseDto(
  val data: PlaybackResolutionDto
)
