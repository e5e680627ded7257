/*
 * Plays channels with the remote against BackendStub. It checks the channel name and status shown,
 * and the status codes the stub logged for each session request. Catalog changes made in the
 * launch lambda or on the captured map affect later answers. sessions keeps, in order, the text
 * after "-> " of each session POST for one channel.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 7: play a channel — authorize (one retry after 401), HLS plays, stream failure falls back, HTTP errors. */
class PlayChannelTest : AppTest() {
    /**
     * Looks a channel up by id in the stub's catalog map; first throws if the id is missing.
     */
    private fun MutableMap<String, Any?>.channel(id: String) = list("channels").first { it["id"] == id }

    /** TV, the primary list, Todos A-Z, then OK on the channel at [index]. */
    private fun playFromList(index: Int) {
        press("DirectionDown", "Enter", "DirectionRight", "DirectionDown", "DirectionDown", "Enter")
        repeat(index) { press("DirectionDown") }
        press("Enter")
    }

    private fun sessions(channelId: String) =
        stub.log.filter { it.startsWith("POST /api/v1/playback/channels/$channelId/session") }.map { it.substringAfter("-> ") }

    @Test
    fun hlsChannelPlaysAfterOneRetryOn401() {
        // The default channel is set to Noticias 24, so the session log for Canal Uno holds only
        // the requests this selection makes.
        launch { it.config()["defaultChannelId"] = "ch-noticias-24" }
        // With revoked tokens the first authorization answers 401, so the app must retry exactly
        // once and then get 200.
        stub.revokeTokens()
        playFromList(0) // Canal Uno, HLS
        until { channelInfo() == listOf("Canal Uno", "EN VIVO") }
        assertEquals(listOf("401", "200"), sessions("ch-canal-uno"))
        // The playlist request carries the session as a query parameter and must be answered with
        // 200.
        assertTrue(stub.log.any { Regex("GET /api/v1/media/live/ch-canal-uno/index.m3u8\\?session=\\S+ -> 200").matches(it) })
    }

    @Test
    fun failingStreamShowsSignalUnavailableAndFallsBackToTheLastGoodChannel() {
        launch()
        // Only Noticias 24's media file fails; its authorization itself still succeeds.
        stub.failing += "media/file/ch-noticias-24"
        playFromList(1) // Noticias 24, after Canal Uno played
        until { channelInfo() == listOf("Noticias 24", "Señal no disponible") }
        // A second fetch of Canal Uno's playlist shows that playback went back to the channel that
        // last played. The wait allows up to 10 seconds.
        compose.waitUntil(10_000) { stub.log.count { it.startsWith("GET /api/v1/media/live/ch-canal-uno/index.m3u8") } == 2 }
    }

    @Test
    fun authorizationErrorsShowThePlaybackErrorMessages() {
        lateinit var catalog: MutableMap<String, Any?>
        launch { catalog = it; it.channel("ch-musica-andina")["isLive"] = true }
        // After the load: Noticias 24 goes off air, Música Andina turns premium; Cultura Viva has no stream.
        catalog.channel("ch-noticias-24")["isLive"] = false
        catalog.channel("ch-musica-andina")["accessType"] = "PREMIUM"
        playFromList(1)
        // The expected texts come from PlaybackErrorPolicy itself, so the screen must show its
        // message for each status.
        awaitText(PlaybackErrorPolicy.message(503))
        press("DirectionDown", "DirectionDown", "DirectionDown", "Enter")
        awaitText(PlaybackErrorPolicy.message(403))
        press("DirectionDown", "Enter")
        awaitText(PlaybackErrorPolicy.message(404))
        // flatMap keeps the channel order, tying 503 to Noticias 24, 403 to Música Andina and 404
        // to Cultura Viva.
        assertEquals(listOf("503", "403", "404"), listOf("ch-noticias-24", "ch-musica-andina", "ch-cultura-viva").flatMap(::sessions))
    }
}
