/*
 * Pairs a drawable resource id with its content description text.
 */
package com.jalvomex.tv

import androidx.annotation.DrawableRes

data class LocalBannerAsset(
    @DrawableRes val drawableRes: Int,
    val contentDescription: String
)
