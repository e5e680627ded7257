/*
 * Holds one device, its package list and its per-channel access list as a JSON-mapped value.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntitlementSummaryDto(
    val device: EntitlementDeviceDto,
    val packages: List<EntitlementPackageDto>,
    val channelAccess: List<ChannelEntitlementDto>,
)
