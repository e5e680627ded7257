/*
 * Holds four integer pagination fields that Moshi maps to and from a JSON object.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageMeta(
    val page: Int,
    val limit: Int,
    val total: Int,
    val totalPages: Int,
)
