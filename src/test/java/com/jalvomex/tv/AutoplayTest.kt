/*
 * Checks which channel autoplay starts by watching the stub's log for playback session POSTs, then
 * opens the TV screen to confirm the channel shown. Each test edits the catalog's tvConfig before
 * the app starts; the fallback test also edits the channel order.
 */
package com.jalvomex.tv

import org.junit.Assert.assertFalse
import org.junit.Test

/** Job 8: autoplay at start plays the configured default channel when playable, else the first playable one. */
class AutoplayTest : AppTest() {
    /**
     * Used as a prefix, so the log line may carry more after the path.
     */
    private fun session(channelId: String) = "POST /api/v1/playback/channels/$channelId/session"

    @Test
    fun playsTheDefaultChannel() {
        launch { it.config()["defaultChannelId"] = "ch-noticias-24" }
        until { stub.log.any { it.startsWith(session("ch-noticias-24")) } }
        press("DirectionDown", "Enter")
        until { channelInfo() == listOf("Noticias 24", "EN VIVO") }
        assertFalse(stub.log.any { it.startsWith(session("ch-canal-uno")) })
    }

    @Test
    fun premiumDefaultFallsBackToTheFirstPlayableChannel() {
        launch { catalog ->
            catalog.config()["defaultChannelId"] = "ch-deportes-max"
            // sortOrder 0 puts the premium default first, so the fallback must skip it and not
            // simply take the first channel.
            catalog.list("channels").first { it["id"] == "ch-deportes-max" }["sortOrder"] = 0 // premium first in the list
        }
        until { stub.log.any { it.startsWith(session("ch-canal-uno")) } }
        press("DirectionDown", "Enter")
        until { channelInfo() == listOf("Canal Uno", "EN VIVO") }
        // The premium default never reached the session endpoint.
        assertFalse(stub.log.any { it.startsWith(session("ch-deportes-max")) })
    }
}
