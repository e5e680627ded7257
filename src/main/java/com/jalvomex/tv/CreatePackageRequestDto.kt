/*
 * Moshi JSON body with two required strings: a package variant id and a request id.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePackageRequestDto(val packageVariantId: String, val requestId: String)
