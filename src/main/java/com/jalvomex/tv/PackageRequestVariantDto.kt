package com.jalvomex.tv

import com.squareup.moshi.JsonClass

/**
 * The variant a request was made for; id is required and non-null.
 */
@JsonClass(generateAdapter = true)
data class PackageRequestVariantDto(val id: String)
