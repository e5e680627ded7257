/*
 * Carries the next navigation state, plus flags that tell the caller which action, if any, the
 * intent set off.
 */
package com.jalvomex.tv

data class NavResult(
    val state: NavigationState,
    val activateSecondary: Boolean = false,
    val activatePackage: Boolean = false,
    val primaryActivated: Boolean = false,
    val exitApp: Boolean = false,
)
