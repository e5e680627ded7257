/*
 * Holds one banner record; only id and title are required, and the annotation asks Moshi to
 * generate a JSON adapter for it.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerDto(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val imageMobileUrl: String? = null,
    val imageTvUrl: String? = null,
    val resolvedImageUrl: String? = null,
    val platformVisibility: String = "BOTH",
    val actionType: String? = null,
    val actionValue: String? = null,
    val sortOrder: Int = 0,
)
