/*
 * Holds one activation record read from JSON. The JSON key "package" fills packageItem, and every
 * field is required, with none nullable.
 */
package com.jalvomex.tv

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntitlementPackageDto(
    val activationId: String,
    @Json(name = "package") val packageItem: EntitlementPackageNameDto,
    val variant: EntitlementPackageNameDto,
    val activatedAt: String,
    val startsAt: String,
    val expiresAt: String,
    val durationDays: Int,
    val status: String,
    val source: String
)
