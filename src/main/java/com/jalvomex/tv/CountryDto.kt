/*
 * Country record read from JSON; sortOrder falls back to 0 when absent.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountryDto(
    val id: String,
    val name: String,
    val code: String,
    val slug: String,
    val sortOrder: Int = 0,
)
