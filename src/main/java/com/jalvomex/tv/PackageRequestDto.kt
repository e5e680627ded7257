/*
 * Holds one package request for Moshi, with a generated adapter. The JSON key "package" maps to
 * packageData, and whatsappUrl and reused have defaults, so they may be absent.
 */
package com.jalvomex.tv

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackageRequestDto(
    val id: String,
    val requestId: String,
    val publicCode: String,
    val status: String,
    @Json(name = "package") val packageData: PackageRequestPackageDto,
    val variant: PackageRequestVariantDto,
    val durationDays: Int,
    val price: String,
    val currency: String,
    val clientPlatform: String,
    val whatsappUrl: String? = null,
    val whatsappMessage: String,
    val reused: Boolean = false,
)
