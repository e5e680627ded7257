/*
 * Walks the TV primary list with the remote on a 1280×720 dp screen. It reads the list's items and
 * the resulting channel list from screen()'s trimmed lines.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 5: browse channels on TV — the primary list with countries and categories, and the filtered channel list. */
@Config(qualifiers = "w1280dp-h720dp") // a TV screen: the expanded lists fit without scrolling
class BrowseTest : AppTest() {
    private fun lines() = screen().map { it.trim() }
    /**
     * Each [primary-…] tag line is paired with the line after it, which is taken as that item's
     * label.
     */
    private fun primary() = lines().zipWithNext().filter { it.first.startsWith("[primary-") }.map { it.second }
    /**
     * Channel rows are found by their tag alone, in on-screen order.
     */
    private fun channels() = lines().filter { it.startsWith("[channel-") }

    @Test
    fun primaryListFiltersTheChannelsByCountryAndCategory() {
        launch()
        press("DirectionDown", "Enter", "DirectionRight")
        assertEquals(listOf("Buscar", "Favoritos", "Todos A-Z", "🌐  Países", "▦  Categorías"), primary())

        press("DirectionDown", "DirectionDown", "DirectionDown", "Enter")
        // After the four top items, the next four are the countries. substringAfterLast drops
        // whatever precedes the last double space in each label.
        assertEquals(listOf("México", "Colombia", "Argentina", "Estados Unidos"), primary().subList(4, 8).map { it.substringAfterLast("  ") })
        press("DirectionDown", "DirectionDown", "DirectionDown", "Enter") // Argentina
        assertTrue(shows("2 canales"))
        assertEquals(listOf("[channel-ch-cine-estelar]", "[channel-ch-cultura-viva]"), channels())
        assertTrue(shows("Argentina  ·  Cine  ·  Premium"))

        press("DirectionLeft", "DirectionDown", "DirectionDown", "Enter") // Categorías: countries fold, categories open
        assertEquals(listOf("▦  Categorías", "Noticias", "Deportes", "Cine", "Música", "Infantil"), primary().drop(4))
        press("DirectionDown", "Enter") // the first category
        // The first category, Noticias, holds Canal Uno and Noticias 24.
        assertEquals(listOf("[channel-ch-canal-uno]", "[channel-ch-noticias-24]"), channels())
    }
}
