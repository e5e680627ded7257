/*
 * Describes a package parsed from JSON through a Moshi-generated adapter, with its variants and
 * display and ordering fields.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

/**
 * Fields missing from the JSON take the Kotlin defaults below.
 */
@JsonClass(generateAdapter = true)
data class PackageDto(
    val id: String,
    val name: String,
    val slug: String,
    val description: String? = null,
    val imageUrl: String? = null,
    val platformVisibility: String = "BOTH",
    val isFeatured: Boolean = false,
    val sortOrder: Int = 0,
    val variants: List<PackageVariantDto> = emptyList(),
    val channelCount: Int = 0,
)
