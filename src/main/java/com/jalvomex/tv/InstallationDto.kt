/*
 * Carries three required string fields that Moshi reads from and writes to JSON.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstallationDto(
    val installationId: String,
    val installationToken: String,
    val recoveryProof: String,
)
