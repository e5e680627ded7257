/*
 * Holds banner settings, defaulting to enabled with a three-second interval.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TvHomeBannersDto(
    val enabled: Boolean = true,
    val intervalSeconds: Int = 3,
)
