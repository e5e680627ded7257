/*
 * Describes one channel; the policy keeps the default channel only when this id matches.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TvDefaultChannelDto(
    val id: String,
    val name: String,
    val slug: String,
    val logoUrl: String? = null,
    val accessType: String,
)
