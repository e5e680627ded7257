/*
 * Bundles the catalog lists, the effective config, entitlements keyed by string and an optional
 * warning into one immutable value.
 */
package com.jalvomex.tv

data class CatalogSnapshot(
    val countries: List<CountryDto>,
    val categories: List<CategoryDto>,
    val channels: List<ChannelDto>,
    val banners: List<BannerDto>,
    val packages: List<PackageDto>,
    val config: EffectiveTvConfig,
    val entitlements: Map<String, ChannelEntitlementDto>,
    val warning: String? = null,
)
