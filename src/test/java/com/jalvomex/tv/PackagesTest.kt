/*
 * Walks the Packages screen with the remote against BackendStub. It counts lines in the stub's log
 * to check package requests, their QR overlay and entitlement refreshes. The request code is read
 * from the screen line that follows "Código: ".
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: the packages list, package requests with their QR overlay, and a purchase unlocking its premium channel. */
class PackagesTest : AppTest() {
    private fun requests() = stub.log.count { it.startsWith("POST /api/v1/package-requests") }
    private fun entitlementLoads() = stub.log.count { it.startsWith("GET /api/v1/me/entitlements") }
    /**
     * first throws when no line shows a code, so this may only be called while the overlay is
     * open.
     */
    private fun code() = screen().first { "Código:" in it }.substringAfter("Código: ")

    @Test
    fun requestShowsQrAndActivationUnlocksThePremiumChannel() {
        launch()
        // Two Downs and Enter open Packages from Home. Each variant shows its channel count,
        // price, currency and days.
        press("DirectionDown", "DirectionDown", "Enter")
        assertTrue(shows("1 canales  ·  9.99 USD / 30 días"))
        assertTrue(shows("2 canales  ·  7.50 USD / 30 días"))

        press("Enter") // Deportes
        awaitText("Solicitud creada")
        assertTrue(shows("[package-request-qr-overlay]"))
        assertTrue(shows("(QR para solicitar Deportes por WhatsApp)"))
        val code = code()
        assertTrue(code, Regex("JM-\\w{6}").matches(code))
        // This baseline is taken so that each close of the overlay can be checked to add exactly
        // one entitlement load.
        val loads = entitlementLoads()
        press("Back")
        assertFalse(shows("[package-request-qr-overlay]"))
        until { entitlementLoads() == loads + 1 }

        press("Enter") // the same package again: the pending request comes back
        awaitText("Solicitud pendiente recuperada")
        // Asking again brings back the pending request with the same code, yet the app still
        // posts, so the count is 2.
        assertEquals(code, code())
        assertEquals(2, requests())

        // After the stub activates the request, the next entitlement load grants the premium
        // channel.
        stub.activatePackageRequest(stub.lastPackageRequestId!!)
        press("Enter") // OK closes and refreshes entitlements
        until { entitlementLoads() == loads + 2 }
        assertFalse(shows("[package-request-qr-overlay]"))
        // Rail to TV, Todos A-Z, Deportes Max.
        press("DirectionLeft", "DirectionUp", "Enter", "DirectionRight", "DirectionDown", "DirectionDown", "Enter")
        press("DirectionRight", "DirectionDown", "DirectionDown", "Enter")
        until { channelInfo() == listOf("Deportes Max", "EN VIVO") }
        // The premium channel's session request must now be answered with 200.
        assertTrue(stub.log.any { it.startsWith("POST /api/v1/playback/channels/ch-deportes-max/session -> 200") })
    }

    @Test
    fun packageWithoutVariantsAndFailedRequestGiveTheirMessages() {
        launch()
        press("DirectionDown", "DirectionDown", "Enter", "DirectionDown", "DirectionDown") // Familia
        // A package without variants shows an availability text in place of a price.
        assertTrue(shows("2 canales  ·  Consulta disponibilidad"))
        press("Enter")
        awaitText("Este paquete no tiene un plan disponible")
        // Without a plan, no request is posted at all.
        assertEquals(0, requests())

        stub.failing += "package-requests"
        press("DirectionUp", "Enter") // Cine Total
        awaitText("No fue posible crear la solicitud")
        // The failed attempt still counts as one post, but it opens no overlay.
        assertEquals(1, requests())
        assertFalse(shows("[package-request-qr-overlay]"))
    }
}
