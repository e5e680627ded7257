/*
 * Uses the on-screen player controls with the remote against BackendStub. Down from the player
 * opens the controls, Left and Right move between them, and Enter fires the focused one. Next is
 * pressed once per expected name and status pair, so the list walks every channel and ends back on
 * Canal Uno. Premium and streamless channels show their status instead of EN VIVO.
 */
package com.jalvomex.tv

import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: player controls (mute, next, previous, fullscreen); zapping walks the whole list and wraps. */
class PlayerControlsTest : AppTest() {
    @Test
    fun controlsZapThroughEveryChannelAndWrap() {
        launch()
        press("DirectionDown", "Enter")
        until { channelInfo() == listOf("Canal Uno", "EN VIVO") }
        press("DirectionDown", "DirectionLeft", "Enter") // controls, mute
        awaitText("Audio silenciado")
        assertTrue(shows("🔇"))

        // From mute, three Rights reach the last control, which is next.
        press("DirectionRight", "DirectionRight", "DirectionRight") // next
        listOf(
            "Noticias 24" to "EN VIVO", "Deportes Max" to "Canal Premium", "Cine Estelar" to "Canal Premium",
            "Música Andina" to "Señal no disponible", "Cultura Viva" to "Señal no disponible", "Canal Uno" to "EN VIVO",
        ).forEach { expected ->
            press("Enter")
            until { channelInfo() == expected.toList() }
        }
        // Four Lefts from next reach previous; from Canal Uno it wraps to the last channel in the
        // list.
        press("DirectionLeft", "DirectionLeft", "DirectionLeft", "DirectionLeft", "Enter") // previous wraps back
        until { channelInfo() == listOf("Cultura Viva", "Señal no disponible") }
        // Cultura Viva has no stream, so its session request was answered with 404.
        assertTrue(stub.log.any { it.startsWith("POST /api/v1/playback/channels/ch-cultura-viva/session -> 404") })

        press("DirectionRight", "DirectionRight", "Enter") // fullscreen
        assertTrue(shows("[fullscreen-player]"))
    }
}
