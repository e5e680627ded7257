/*
 * Launches the app and reads MainActivity's private playerController by reflection. It then checks
 * that stopping the activity at CREATED clears playWhenReady but keeps the media loaded, while
 * DESTROYED drops the media.
 */
package com.jalvomex.tv

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 14: stopping the activity pauses playback, destroying it releases the player. */
class LifecycleTest : AppTest() {
    @Test
    fun stopPausesAndDestroyReleases() {
        launch()
        lateinit var player: TvPlayerController
        scenario.onActivity {
            player = MainActivity::class.java.getDeclaredField("playerController")
                .apply { isAccessible = true }.get(it) as TvPlayerController
        }
        // The test waits for real playback first, so the pause is seen on a player that was
        // playing.
        until { player.player.isPlaying }
        scenario.moveToState(Lifecycle.State.CREATED)
        settle()
        assertFalse(player.player.playWhenReady)
        assertTrue(player.hasMedia)
        scenario.moveToState(Lifecycle.State.DESTROYED)
        settle()
        assertFalse(player.hasMedia)
    }
}
