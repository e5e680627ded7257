/*
 * Lists the remote-control navigation actions the app controller handles, including Back from the
 * system back handler.
 */
package com.jalvomex.tv

sealed interface NavIntent { data object Up : NavIntent; data object Down : NavIntent; data object Left : NavIntent; data object Right : NavIntent; data object Activate : NavIntent; data object Back : NavIntent; data object ToggleFullscreen : NavIntent; data object RevealMenu : NavIntent }
