/*
 * Drives the remote to two channels that must not play. An offline channel is reported as
 * unavailable in the info panel. A premium channel without entitlement opens the package picker
 * instead of asking the backend for playback. The second test reaches the premium channel by
 * zapping, where the panel offers packages before the picker opens.
 */
package com.jalvomex.tv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 9: attempts on an offline channel and on a premium channel without entitlement. */
class AttemptsTest : AppTest() {
    @Test
    fun offlineAndPremiumChannelsFromTheList() {
        launch()
        // TV, primary list, Todos A-Z, into the channels: Música Andina (offline) is the fifth.
        press("DirectionDown", "Enter", "DirectionRight", "DirectionDown", "DirectionDown", "Enter", "DirectionRight")
        // Four steps down from the list's first channel land on the fifth.
        press("DirectionDown", "DirectionDown", "DirectionDown", "DirectionDown", "Enter")
        until { channelInfo() == listOf("Música Andina", "Señal no disponible") }
        press("DirectionUp", "DirectionUp", "Enter") // Deportes Max, premium
        awaitText("Selecciona un paquete")
        assertTrue(shows("Canal Premium"))
        assertTrue(shows("[package-pkg-deportes]"))
        // No playback POST was made for the premium channel: the picker appeared without any
        // request being sent.
        assertFalse(stub.log.any { it.startsWith("POST /api/v1/playback/channels/ch-deportes-max") })
    }

    @Test
    fun premiumWhileZappingOffersPackages() {
        launch()
        // TV, the controls (focus on fullscreen), right twice to "next".
        press("DirectionDown", "Enter", "DirectionDown", "DirectionRight", "DirectionRight", "Enter")
        // Zapping from Canal Uno reaches Noticias 24 first, and one more Enter on next lands on
        // Deportes Max.
        until { channelInfo() == listOf("Noticias 24", "EN VIVO") }
        press("Enter")
        until { channelInfo() == listOf("Deportes Max", "Canal Premium") }
        assertTrue(shows("[channel-info-view-packages]"))
        // The picker stays closed until the view-packages button is chosen.
        assertFalse(shows("[package-pkg-deportes]"))
        press("DirectionUp", "Enter")
        awaitText("Selecciona un paquete")
        assertTrue(shows("[package-pkg-deportes]"))
    }
}
