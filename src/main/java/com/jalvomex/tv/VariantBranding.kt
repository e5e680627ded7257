package com.jalvomex.tv

/**
 * Variante: marca fija **local** en drawables (sin API URL).
 */
object VariantBranding {
    /**
     * Branding is compiled in. The title, logo and banners come from local values and drawables,
     * never from the API.
     */
    const val homeTitle = "Northwind Labs"
    val railLogoRes: Int = R.drawable.lan_brand_logo
    const val railLogoDescription = "Acme Media"

    /** Intervalo entre banners de la rotacion local. */
    const val localBannerIntervalMillis = 3000L

    /** Banners locales empaquetados en drawables. Sin red. */
    val localBanners: List<LocalBannerAsset> = listOf(
        LocalBannerAsset(R.drawable.lan_banner_1, "Acme Media — Banner 1"),
        LocalBannerAsset(R.drawable.lan_banner_2, "Acme Media — Banner 2"),
        LocalBannerAsset(R.drawable.lan_banner_3, "Acme Media — Banner 3")
    )
}
