/*
 * Extension helpers for DTOs: device-type matching, the fallback order for banner images, and the
 * check for channel playback rights.
 */
package com.jalvomex.tv

fun String.isTvCompatible(): Boolean = this == "TV" || this == "BOTH"

fun BannerDto.tvImage(): String? = resolvedImageUrl ?: imageTvUrl ?: imageUrl

fun ChannelDto.canPlay(entitlements: Map<String, ChannelEntitlementDto>): Boolean {
    if (accessType == "FREE") return true
    val entitlement = entitlements[id]
    // A channel that is not FREE needs an entitlement that is allowed, not device-restricted, and
    // has the same access type as the channel.
    return entitlement != null && entitlement.allowed && !entitlement.deviceRestricted && entitlement.accessType == accessType
}
