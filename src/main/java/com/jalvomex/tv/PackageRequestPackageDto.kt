package com.jalvomex.tv

import com.squareup.moshi.JsonClass

/**
 * The package a request was made for. Both fields are required and non-null.
 */
@JsonClass(generateAdapter = true)
data class PackageRequestPackageDto(val id: String, val name: String)
