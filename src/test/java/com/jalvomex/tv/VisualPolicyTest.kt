/*
 * Tests three display helpers. A country marker is built from a name and a code, a media URL is
 * resolved against the API base, and channel initials are taken from a name.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** countryMarker, resolveMediaUrl and channelInitials (VisualPolicy.kt). */
class VisualPolicyTest {
    private val globe = "\uD83C\uDF10"

    @Test
    fun countryMarkerGivesGlobeForInternationalFlagsForTwoLettersAndMapsAliases() {
        // The name Canales Internacionales, or the code INT, XX or GL (any case, with spaces
        // around it), gives the globe marker with the flag set to true.
        val international = CountryMarker(globe, "INT", true)
        assertEquals(international, countryMarker("Canales Internacionales", "MX"))
        for (code in listOf(" int ", "xx", "GL")) assertEquals(code, international, countryMarker("Otro", code))
        // Two-letter codes are trimmed and upper-cased into a flag, and RD and HD map to DO and
        // HN. Three letters, a digit or a blank code keep the globe with false, and a blank code
        // shows as --.
        assertEquals(CountryMarker("\uD83C\uDDF2\uD83C\uDDFD", "MX", false), countryMarker("México", " mx "))
        assertEquals(CountryMarker("\uD83C\uDDE9\uD83C\uDDF4", "DO", false), countryMarker("República Dominicana", "RD"))
        assertEquals(CountryMarker("\uD83C\uDDED\uD83C\uDDF3", "HN", false), countryMarker("Honduras", "hd"))
        assertEquals(CountryMarker(globe, "USA", false), countryMarker("Estados Unidos", "usa"))
        assertEquals(CountryMarker(globe, "1A", false), countryMarker("Raro", "1a"))
        assertEquals(CountryMarker(globe, "--", false), countryMarker("Sin código", "  "))
    }

    @Test
    fun mediaUrlsResolveAgainstTheApiBaseAndOnlyHttpSurvives() {
        val base = "https://media.example/api/v1/"
        assertNull(resolveMediaUrl(null, base))
        assertNull(resolveMediaUrl("   ", base))
        // A leading slash replaces the whole base path. A bare path is appended under api/v1. Only
        // http or https results with a valid host remain.
        assertEquals("https://media.example/media/logo.png", resolveMediaUrl("/media/logo.png", base))
        assertEquals("https://media.example/api/v1/logos/a.png", resolveMediaUrl(" logos/a.png ", base))
        assertEquals("http://cdn.example/a.png", resolveMediaUrl("http://cdn.example/a.png", base))
        assertNull(resolveMediaUrl("ftp://cdn.example/a.png", base))
        assertNull(resolveMediaUrl("javascript:alert(1)", base))
        assertNull(resolveMediaUrl("http://bad host/a b.png", base))
    }

    @Test
    fun initialsAreTheFirstLettersOfUpToTwoWordsOrTv() {
        assertEquals("CU", channelInitials("canal uno hd"))
        assertEquals("TM", channelInitials("  tele \t  mundo "))
        assertEquals("A", channelInitials("azteca"))
        // A blank name falls back to TV.
        assertEquals("TV", channelInitials(""))
        assertEquals("TV", channelInitials("   "))
    }
}
