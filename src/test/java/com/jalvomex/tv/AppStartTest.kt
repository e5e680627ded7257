/*
 * Launches the app against a fresh stub and checks the start sequence once Home's Canales label
 * appears. It expects one installation registration, a GET for each catalog endpoint, and a token
 * and recovery proof saved in the local store.
 */
package com.jalvomex.tv

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 1: start registers the installation, loads the catalog and shows Home. */
class AppStartTest : AppTest() {
    @Test
    fun startRegistersTheInstallationAndShowsHome() {
        launch()
        awaitText("Canales")
        assertTrue(stub.log.any { it.startsWith("POST /api/v1/installations/register") })
        // Passing path as the assertion message makes a failure name the endpoint that was never
        // called.
        listOf("countries", "categories", "channels", "banners", "packages", "config/tv", "me/entitlements").forEach { path ->
            assertTrue(path, stub.log.any { it.startsWith("GET /api/v1/$path") })
        }
        val store = TvLocalStore(ApplicationProvider.getApplicationContext())
        runBlocking {
            assertNotNull(store.token())
            assertNotNull(store.recoveryProof())
        }
        // Exactly one registration is expected: a second POST would mean the token was not reused
        // during this start.
        assertEquals(1, stub.log.count { it.startsWith("POST /api/v1/installations/register") })
    }
}
