/*
 * Holds a control's icon string and its accessibility content description.
 */
package com.jalvomex.tv

internal data class PlayerControlSpec(
    val icon: String,
    val contentDescription: String
)
