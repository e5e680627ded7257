/*
 * Holds one page of T values in data with its paging details in meta.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiPage<T>(
    val data: List<T>,
    val meta: PageMeta
)
