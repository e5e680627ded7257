/*
 * Wraps a list of T response values under a data key.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiList<T>(val data: List<T>)
