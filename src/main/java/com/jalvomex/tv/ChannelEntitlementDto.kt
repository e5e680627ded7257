/*
 * Data class whose Moshi adapter is generated from @JsonClass; its three nullable fields default
 * to null when absent.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChannelEntitlementDto(
    val channelId: String,
    val allowed: Boolean,
    val accessType: String,
    val reason: String,
    val packageId: String? = null,
    val activationId: String? = null,
    val expiresAt: String? = null,
    val deviceStatus: String,
    val deviceRestricted: Boolean,
)
