/*
 * Internal value type pairing a symbol with a fallback code and an international flag.
 */
package com.jalvomex.tv

internal data class CountryMarker(
    val symbol: String,
    val fallbackCode: String,
    val international: Boolean,
)
