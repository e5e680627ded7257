package com.jalvomex.tv

import com.squareup.moshi.JsonClass

/**
 * One priced plan of a package. All four fields are required; a missing or null one fails parsing.
 */
@JsonClass(generateAdapter = true)
data class PackageVariantDto(val id: String, val price: String, val currency: String, val durationDays: Int)
