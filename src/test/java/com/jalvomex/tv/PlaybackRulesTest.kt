/*
 * Unit tests of the playback rules, built from RuleFixtures values. They cover whether a channel
 * may play given entitlements keyed by channel id, which channel start-up picks, and the text and
 * navigation effect of each HTTP status.
 */
package com.jalvomex.tv

import com.jalvomex.tv.RuleFixtures.channel
import com.jalvomex.tv.RuleFixtures.entitlement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** canPlay (Models.kt), DefaultPlaybackPolicy and PlaybackErrorPolicy. */
class PlaybackRulesTest {
    @Test
    fun freeAlwaysPlaysPremiumNeedsAnAllowedUnrestrictedMatchingEntitlement() {
        val free = channel("f")
        // A FREE channel plays with no entitlement, and even with a disallowed one.
        assertTrue(free.canPlay(emptyMap()))
        assertTrue(free.canPlay(mapOf("f" to entitlement("f", allowed = false))))
        val premium = channel("p", access = "PREMIUM")
        assertFalse(premium.canPlay(emptyMap()))
        // An entitlement for another channel does not open this one.
        assertFalse(premium.canPlay(mapOf("other" to entitlement("other"))))
        assertTrue(premium.canPlay(mapOf("p" to entitlement("p"))))
        // A matching entitlement still refuses play when it is not allowed, when the device is
        // restricted, or when its access type is FREE rather than PREMIUM.
        assertFalse(premium.canPlay(mapOf("p" to entitlement("p", allowed = false))))
        assertFalse(premium.canPlay(mapOf("p" to entitlement("p", restricted = true))))
        assertFalse(premium.canPlay(mapOf("p" to entitlement("p", access = "FREE"))))
    }

    @Test
    fun defaultChannelWinsOnlyWhenPlayableAndLoadedMediaIsNeverRestarted() {
        val channels = listOf(channel("locked", "PREMIUM"), channel("a"), channel("b"), channel("vip", "PREMIUM"))
        // This helper starts from TvConfigPolicy.DEFAULT with only the default channel changed.
        // Entitlements, loaded media and the current channel are absent unless given.
        fun plan(defaultId: String?, ents: Map<String, ChannelEntitlementDto> = emptyMap(), hasMedia: Boolean = false, current: String? = null) =
            DefaultPlaybackPolicy.plan(TvConfigPolicy.DEFAULT.copy(defaultChannelId = defaultId), channels, ents, hasMedia, current)

        // A playable default wins, as with b. A locked vip falls back to the first playable
        // channel, a at index 1, skipping the locked one. An entitled vip wins. Null and unknown
        // ids fall back to a as well. The flag is true whenever no media is loaded.
        assertEquals(InitialPlaybackPlan(channels[2], true), plan("b"))
        assertEquals(InitialPlaybackPlan(channels[1], true), plan("vip"))
        assertEquals(InitialPlaybackPlan(channels[3], true), plan("vip", mapOf("vip" to entitlement("vip"))))
        assertEquals(InitialPlaybackPlan(channels[1], true), plan(null))
        assertEquals(InitialPlaybackPlan(channels[1], true), plan("gone"))
        // With media loaded, the plan never starts anything. It names the current channel b with
        // false, or null when nothing is current, whatever the default says.
        assertEquals(InitialPlaybackPlan(channels[2], false), plan("a", hasMedia = true, current = "b"))
        assertEquals(InitialPlaybackPlan(null, false), plan("a", hasMedia = true, current = null))
        // When no channel can play, the plan holds no channel and does not start.
        val none = DefaultPlaybackPolicy.plan(TvConfigPolicy.DEFAULT, listOf(channel("x", "PREMIUM")), emptyMap(), false, null)
        assertEquals(InitialPlaybackPlan(null, false), none)
    }

    @Test
    fun eachHttpStatusHasItsMessageAndOnlyNoResponseBlocksNavigation() {
        assertEquals("Este dispositivo no tiene acceso a este canal.", PlaybackErrorPolicy.message(403))
        assertEquals("Este canal no tiene una señal configurada.", PlaybackErrorPolicy.message(404))
        assertEquals("Señal temporalmente no disponible. Prueba otro canal o reintenta.", PlaybackErrorPolicy.message(503))
        assertEquals("No fue posible iniciar la reproducción. Revisa la conexión.", PlaybackErrorPolicy.message(null))
        // Statuses without their own text get a generic message carrying the code, 401 included.
        assertEquals("No fue posible autorizar la reproducción (500).", PlaybackErrorPolicy.message(500))
        assertEquals("No fue posible autorizar la reproducción (401).", PlaybackErrorPolicy.message(401))
        // Only a null status, meaning no response at all, takes navigation away; any HTTP status,
        // even 500, keeps it.
        assertFalse(PlaybackErrorPolicy.keepsNavigationAvailable(null))
        assertTrue(PlaybackErrorPolicy.keepsNavigationAvailable(404))
        assertTrue(PlaybackErrorPolicy.keepsNavigationAvailable(500))
    }
}
