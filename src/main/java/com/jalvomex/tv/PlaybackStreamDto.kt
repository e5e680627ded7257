/*
 * One stream entry: role and url are required, and headers defaults to empty.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaybackStreamDto(
  val role: String,
  val url: String,
  val headers: Map<String, String> = emptyMap()
)
