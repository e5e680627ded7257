/*
 * Moshi data class for a channel. accessType and country must be given, other fields fall back to
 * defaults such as "BOTH" and live true, and categories nests CategoryDto values.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelDto(val id: String, val name: String, val slug: String, val description: String? = null, val logoUrl: String? = null, val accessType: String, val platformVisibility: String = "BOTH", val isLive: Boolean = true, val isFeatured: Boolean = false, val sortOrder: Int = 0, val country: CountryDto, val categories: List<CategoryDto> = emptyList())
