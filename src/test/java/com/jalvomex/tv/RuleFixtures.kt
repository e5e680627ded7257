/*
 * Builds catalog DTOs with defaults, so rule tests name only the fields they vary. Every channel
 * shares one country and uses its id as slug and default name. Entitlements default to an allowed,
 * unrestricted PREMIUM grant for the given channel.
 */
package com.jalvomex.tv

/** Small catalog values for the rule and data-layer tests. */
internal object RuleFixtures {
    val country = CountryDto("mx", "México", "MX", "mx")

    fun channel(id: String, access: String = "FREE", name: String = id, sortOrder: Int = 0, live: Boolean = true, platform: String = "BOTH") =
        ChannelDto(id = id, name = name, slug = id, accessType = access, platformVisibility = platform, isLive = live, sortOrder = sortOrder, country = country)

    fun entitlement(channelId: String, allowed: Boolean = true, access: String = "PREMIUM", restricted: Boolean = false) =
        ChannelEntitlementDto(channelId, allowed, access, "PACKAGE", deviceStatus = "ACTIVE", deviceRestricted = restricted)
}
