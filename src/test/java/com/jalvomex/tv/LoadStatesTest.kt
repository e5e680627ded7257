/*
 * Runs the whole app against BackendStub to cover start-up failures, checking the screen texts and
 * the stub's request log. The jalvomex.apiBaseUrl system property points the app at a base URL.
 * Tests needing a broken or pre-configured backend set that property and call start() themselves.
 * The others call launch, passing a lambda that edits the stub's catalog map.
 */
package com.jalvomex.tv

import com.jalvomex.tv.stub.BackendStub
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 2: load states — unreachable backend, no TV channels, TV disabled, entitlements failing. */
class LoadStatesTest : AppTest() {
    @Test
    fun unreachableBackendShowsTheErrorAndOkRetries() {
        // Binds a free loopback port and closes it at once, so nothing listens there and the first
        // load cannot connect. The same port is later given to the stub.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("jalvomex.apiBaseUrl", "http://127.0.0.1:$port/api/v1/")
        start()
        awaitText("OK · Reintentar")
        assertTrue(shows("No fue posible conectar"))
        // The backend comes up on that port; only OK can make the app ask again.
        stub = BackendStub().also { it.start(port) }
        // Enter is the remote's OK; the retry must now reach the stub listening on that port.
        press("Enter")
        awaitText("Canales")
        assertTrue(stub.log.any { it.startsWith("GET /api/v1/channels") })
    }

    @Test
    fun noTvChannelsShowsTheEmptyScreenAndOkReloads() {
        lateinit var catalog: MutableMap<String, Any?>
        launch { catalog = it; it.list("channels").clear() }
        awaitText("No hay canales disponibles para TV.")
        assertTrue(shows("OK · Actualizar"))
        // The emptied list is refilled in place from the stub's full catalog, so the reload sees
        // channels in the same map.
        catalog.list("channels") += BackendStub.loadCatalog().list("channels")
        press("Enter")
        awaitText("Canales")
    }

    @Test
    fun disabledTvConfigShowsTheDisabledScreen() {
        launch { it.config()["enabled"] = false }
        press("Enter")
        assertTrue(shows("La experiencia TV está deshabilitada temporalmente."))
        assertFalse(shows("Canales"))
        // With TV disabled, no playback request may be sent at all.
        assertTrue(stub.log.none { "/playback/" in it })
    }

    @Test
    fun failingEntitlementsStillShowTheCatalogWithAWarning() {
        // The entitlements path is marked as failing before the stub starts, so the very first
        // load already sees the failure.
        stub = BackendStub().apply { failing += "me/entitlements" }
        System.setProperty("jalvomex.apiBaseUrl", stub.start())
        start()
        awaitText("El catálogo está disponible; la activación no pudo verificarse.")
        assertTrue(shows("Canales"))
    }
}
