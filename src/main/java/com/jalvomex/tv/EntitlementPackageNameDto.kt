/*
 * Identifies a package or variant by a required id and optional name.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntitlementPackageNameDto(
    val id: String,
    val name: String? = null
)
