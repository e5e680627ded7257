/*
 * Moves along the side rail with the remote. Left enters the rail, Up and Down pick an entry, and
 * Enter opens it. Bracketed markers in the screen text show which view is up.
 */
package com.jalvomex.tv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 4: the rail takes the remote from Home to TV, to Packages and back Home. */
class RailTest : AppTest() {
    @Test
    fun railMovesBetweenHomeTvAndPackages() {
        launch()
        press("DirectionDown", "Enter")
        assertTrue(shows("[tv-player-background]"))
        assertFalse(shows("Canales"))
        press("DirectionLeft", "DirectionDown", "Enter")
        assertTrue(shows("Selecciona un paquete y escanea el QR"))
        assertTrue(shows("[package-pkg-deportes]"))
        // Up twice from Packages, past TV, returns Home, and the packages overlay must be gone.
        press("DirectionLeft", "DirectionUp", "DirectionUp", "Enter")
        assertTrue(shows("Canales"))
        assertFalse(shows("[packages-player-overlay]"))
    }
}
