/*
 * Builds the real API client and PlaybackGateway outside any activity, against a fresh BackendStub
 * and an InstallationManager over the application's local store. runBlocking gives authorize and
 * renew a coroutine to run in. They must run in order, because renew takes the session returned by
 * authorize.
 */
package com.jalvomex.tv

import androidx.test.core.app.ApplicationProvider
import com.jalvomex.tv.stub.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 15: PlaybackGateway.renew sends the session id and playback token and gets a new token. */
class RenewalTest : AppTest() {
    @Test
    fun renewKeepsTheSessionWithANewToken() = runBlocking {
        stub = BackendStub()
        // The stub's base URL is set before the client is created.
        System.setProperty("jalvomex.apiBaseUrl", stub.start())
        val api = ApiFactory.create()
        val gateway = PlaybackGateway(api, InstallationManager(api, TvLocalStore(ApplicationProvider.getApplicationContext())))
        val first = gateway.authorize("ch-canal-uno")
        val renewed = gateway.renew(first)
        // The last request logged must be the renew call, answered with 200; the log line is the
        // failure message.
        assertTrue(stub.log.last(), stub.log.last().startsWith("POST /api/v1/playback/channels/ch-canal-uno/session/renew -> 200"))
        assertEquals(first.playbackSessionId, renewed.playbackSessionId)
        assertNotEquals(first.playbackToken, renewed.playbackToken)
    }
}
