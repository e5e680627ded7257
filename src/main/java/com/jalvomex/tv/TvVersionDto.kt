/*
 * Version information parsed by Moshi; each field defaults to null or false when absent from the
 * JSON.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TvVersionDto(
    val minimumVersion: Int? = null,
    val latestVersion: Int? = null,
    val updateEnabled: Boolean = false,
    val latestVersionName: String? = null,
    val downloadUrl: String? = null,
    val releaseNotes: String? = null,
)
