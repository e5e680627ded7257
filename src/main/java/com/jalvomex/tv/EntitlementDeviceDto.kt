/*
 * Moshi JSON device record: an id, a status string, and required archived and restricted flags.
 */
package com.jalvomex.tv

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntitlementDeviceDto(val id: String, val status: String, val archived: Boolean, val restricted: Boolean)
