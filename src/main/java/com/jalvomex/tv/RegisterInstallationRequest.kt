/*
 * Carries installation registration data; only installationId is required, and the other fields
 * are nullable or have defaults.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

/**
 * Moshi codegen generates the JSON adapter for these fields.
 */
@JsonClass(generateAdapter = true)
data class RegisterInstallationRequest(
    val installationId: String,
    val recoveryProof: String? = null,
    val manufacturer: String? = null,
    val model: String? = null,
    val deviceType: String = "ANDROID_TV",
    val clientPlatform: String = "TV",
    val osVersion: String? = null,
    val osApiLevel: Int? = null,
    val appVersion: String? = null,
    val appBuild: Int? = null
)
