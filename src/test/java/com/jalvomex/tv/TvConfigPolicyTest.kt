/*
 * Tests how TvConfigPolicy.resolve turns an optional TvConfigDto into an EffectiveTvConfig. It
 * covers defaults for missing or out-of-range numbers, and when a default channel is kept.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TvConfigPolicyTest {
    @Test
    fun missingConfigGivesDefaultsAndOutOfRangeValuesFallBack() {
        assertEquals(EffectiveTvConfig(true, null, 5, true, 3, 0), TvConfigPolicy.resolve(null))
        // Menu seconds stay within 1..300, or else become 5. The banner interval stays within
        // 1..3600, or else becomes 3. A negative revision becomes 0. For example, resolve(301,
        // 3601) gives 5 and 3.
        fun resolve(menu: Int, interval: Int, revision: Int = 1) = TvConfigPolicy.resolve(
            TvConfigDto(enabled = false, menuAutoHideSeconds = menu, homeBanners = TvHomeBannersDto(false, interval), revision = revision),
        )
        assertEquals(EffectiveTvConfig(false, null, 1, false, 1, 1), resolve(1, 1))
        assertEquals(EffectiveTvConfig(false, null, 300, false, 3600, 7), resolve(300, 3600, 7))
        assertEquals(EffectiveTvConfig(false, null, 5, false, 3, 0), resolve(0, 0, -4))
        assertEquals(EffectiveTvConfig(false, null, 5, false, 3, 1), resolve(301, 3601))
    }

    @Test
    fun defaultChannelOnlyWhenAvailableAndTheEmbeddedChannelMatches() {
        // The id survives only when the status is AVAILABLE and the embedded channel has the same
        // id.
        fun resolve(status: String, embeddedId: String?) = TvConfigPolicy.resolve(
            TvConfigDto(
                defaultChannelId = "c1",
                defaultChannelStatus = status,
                defaultChannel = embeddedId?.let { TvDefaultChannelDto(it, "Canal", it, accessType = "FREE") },
            ),
        ).defaultChannelId
        assertEquals("c1", resolve("AVAILABLE", "c1"))
        assertNull(resolve("AVAILABLE", "c2"))
        assertNull(resolve("AVAILABLE", null))
        assertNull(resolve("UNAVAILABLE", "c1"))
        assertNull(resolve("NOT_CONFIGURED", "c1"))
    }
}
