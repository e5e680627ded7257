/*
 * Wraps a single response value of type T under a data key.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiItem<T>(val data: T)
