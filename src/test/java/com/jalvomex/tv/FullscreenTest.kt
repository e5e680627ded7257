/*
 * Checks that Back moves between the TV screen and fullscreen and that a key shows the fullscreen
 * controls. It then times the auto-hides with menuAutoHideSeconds set to 2.
 */
package com.jalvomex.tv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 12: fullscreen with Back, controls on a key, and the auto-hide of the TV menu and the channel info. */
class FullscreenTest : AppTest() {
    @Test
    fun backTogglesFullscreenAndKeysShowTheControls() {
        launch()
        press("DirectionDown", "Enter", "Back")
        assertTrue(shows("[fullscreen-player]"))
        assertFalse(shows("[rail-tv]"))
        assertFalse(shows("[fullscreen-player-controls]"))
        press("DirectionDown")
        assertTrue(shows("[fullscreen-player-controls]"))
        press("Back")
        assertFalse(shows("[fullscreen-player]"))
        assertTrue(shows("[tv-player-background]"))
        assertTrue(shows("[rail-tv]"))
    }

    @Test
    fun menuAndChannelInfoHideAfterTheirDelays() {
        launch { it.config()["menuAutoHideSeconds"] = 2 }
        press("DirectionDown", "Enter")
        until { channelInfo() == listOf("Canal Uno", "EN VIVO") }
        press("DirectionRight") // the primary list
        assertTrue(shows("Explorar canales"))
        // At 1 s the menu is still up. After 1.2 s more, 2.2 s in total against the 2 s delay, the
        // menu and the primary list are gone while the channel info remains.
        advance(1_000)
        assertTrue(shows("[rail-tv]"))
        advance(1_200)
        assertFalse(shows("[rail-tv]"))
        assertFalse(shows("Explorar canales"))
        assertTrue(shows("[active-channel-info]"))
        // Three more seconds hide the channel info too.
        advance(3_000)
        assertFalse(shows("[active-channel-info]"))
        press("DirectionDown") // the bare player: Down shows the controls
        assertTrue(shows("[player-controls-bar]"))
    }
}
