/*
 * Moshi data class for a category; description and sortOrder take defaults when their keys are
 * missing.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CategoryDto(val id: String, val name: String, val slug: String, val description: String? = null, val sortOrder: Int = 0)
