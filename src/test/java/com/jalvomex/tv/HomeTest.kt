/*
 * Checks Home's brand logo, its four counts and the banner rotation. The looper clock is moved to
 * just before and just after each rotation.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 3: Home — brand, banner carousel (API or local VariantBranding banners) and its rotation, counts. */
class HomeTest : AppTest() {
    /** The number shown above a Home metric's label. */
    private fun metric(label: String) = screen().map { it.trim() }.let { it[it.lastIndexOf(label) - 1] }

    @Test
    fun homeShowsBrandCountsAndApiBannersRotatingAtTheConfiguredInterval() {
        launch { it.config()["homeBanners"] = mapOf("enabled" to true, "intervalSeconds" to 8) }
        assertTrue(shows("[rail-brand-logo]"))
        // metric takes the trimmed line just before the last line equal to the label. These are
        // the stub catalog's counts of channels, countries, categories and packages.
        assertEquals(listOf("6", "4", "5", "3"), listOf("Canales", "Países", "Categorías", "Paquetes").map(::metric))
        assertTrue(shows("Bienvenido a JalvoMex"))
        // At 7 s of an 8 s interval the first banner still shows. At 8.5 s the second banner has
        // replaced it.
        advance(7_000)
        assertFalse(shows("Activa el paquete Deportes"))
        advance(1_500)
        assertTrue(shows("Activa el paquete Deportes"))
        assertFalse(shows("Bienvenido a JalvoMex"))
    }

    @Test
    fun withoutApiBannersTheLocalBannersRotate() {
        launch { it.list("banners").clear() }
        // Destructuring requires at least two local banners.
        val (first, second) = VariantBranding.localBanners
        assertTrue(shows(first.contentDescription))
        advance(VariantBranding.localBannerIntervalMillis)
        assertTrue(shows(second.contentDescription))
        assertFalse(shows(first.contentDescription))
    }
}
