/*
 * Toggles Canal Uno as a favorite from the player controls, restarts the activity, and checks the
 * Favoritos list. It then toggles the favorite off and checks the list again. stop and start keep
 * the DataStore, which clearStore empties only before each test, so after the restart the favorite
 * must come from storage.
 */
package com.jalvomex.tv

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 11: a favorite toggled from the player controls is kept across a restart and listed under Favoritos. */
class FavoritesTest : AppTest() {
    private fun openFavorites() {
        press("DirectionRight", "DirectionDown", "Enter") // primary list, Favoritos
        // Waits on the count line, whose text contains canales.
        awaitText("canales")
    }

    @Test
    fun favoriteIsKeptAndListed() {
        launch()
        press("DirectionDown", "Enter", "DirectionDown", "DirectionRight", "Enter") // TV, controls, favorite
        awaitText("Favorito añadido")
        stop()
        start()
        press("DirectionDown", "Enter")
        openFavorites()
        assertTrue(shows("1 canales"))
        assertTrue(shows("[channel-ch-canal-uno]"))
        assertFalse(shows("[channel-ch-noticias-24]"))

        press("Back", "DirectionDown", "DirectionRight", "Enter") // fullscreen, controls, favorite again
        awaitText("Favorito eliminado")
        press("Back")
        openFavorites()
        assertTrue(shows("Sin resultados"))
    }
}
