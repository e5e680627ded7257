/*
 * Carries the remote TV settings decoded from JSON; every field has a default, so absent keys fall
 * back, and TvConfigPolicy checks the values before use.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TvConfigDto(
    val enabled: Boolean = true,
    val defaultChannelId: String? = null,
    val defaultChannelStatus: String = "NOT_CONFIGURED",
    val defaultChannel: TvDefaultChannelDto? = null,
    val menuAutoHideSeconds: Int = 5,
    val homeBanners: TvHomeBannersDto = TvHomeBannersDto(),
    val version: TvVersionDto = TvVersionDto(),
    val revision: Int = 1,
    val updatedAt: String? = null,
)
