/*
 * Holds one immutable snapshot of TV navigation: current and previous destination, focus zone,
 * selection indices for the rail, primary, secondary and package lists, and flags for which menus,
 * panels and overlays show.
 */
package com.jalvomex.tv

/**
 * Defaults give the start state: home destination, focus on the rail, every index zero and only
 * the menu visible; changes are made through copy().
 */
data class NavigationState(
    val destination: TvDestination = TvDestination.HOME,
    val previousDestination: TvDestination = TvDestination.HOME,
    val zone: FocusZone = FocusZone.RAIL,
    val railIndex: Int = 0,
    val primaryIndex: Int = 0,
    val secondaryIndex: Int = 0,
    val packageIndex: Int = 0,
    val countriesExpanded: Boolean = false,
    val categoriesExpanded: Boolean = false,
    val fullscreen: Boolean = false,
    val menuVisible: Boolean = true,
    val primaryVisible: Boolean = false,
    val secondaryVisible: Boolean = false,
    val controlsVisible: Boolean = false,
    val searchMode: Boolean = false,
    val keyboardVisible: Boolean = false,
    val searchInputFocused: Boolean = false,
    val imeVisible: Boolean = false,
    val imeRequestRevision: Int = 0,
    val packagesVisible: Boolean = false,
    val infoVisible: Boolean = false,
    val detailsVisible: Boolean = false,
    val sourcesVisible: Boolean = false,
    val settingsVisible: Boolean = false,
)
