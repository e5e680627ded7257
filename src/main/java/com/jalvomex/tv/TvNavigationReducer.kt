/*
 * Maps one remote-control intent and the current NavigationState to the next state, plus a
 * NavResult whose flags tell the caller what was activated. reduce checks modes in a fixed order:
 * fullscreen first, then Back, then the clean TV player, then the per-zone move, left, right and
 * activate handlers. The item counts are passed on every call and only clamp indices or gate focus
 * moves, so they must match what is on screen. Each change is a copy of the input state, and the
 * reducer keeps no state of its own.
 */
package com.jalvomex.tv

internal class TvNavigationReducer {
    fun reduce(
        current: NavigationState,
        intent: NavIntent,
        primaryCount: Int,
        secondaryCount: Int,
        packageCount: Int,
    ): NavResult {
        // In fullscreen, Back and ToggleFullscreen leave it and show the menu with rail focus;
        // railIndex is set to TV's ordinal so the highlighted rail entry matches the TV
        // destination.
        if (current.fullscreen) {
            return when (intent) {
                NavIntent.Back,
                NavIntent.ToggleFullscreen -> NavResult(
                    current.copy(
                        destination = TvDestination.TV,
                        zone = FocusZone.RAIL,
                        railIndex = TvDestination.TV.ordinal,
                        fullscreen = false,
                        menuVisible = true,
                        primaryVisible = false,
                        secondaryVisible = false,
                        controlsVisible = false,
                        detailsVisible = false,
                        sourcesVisible = false,
                        settingsVisible = false,
                    ),
                )

                NavIntent.Activate,
                NavIntent.Up,
                NavIntent.Down,
                NavIntent.Left,
                NavIntent.Right,
                -> {
                    // The first directional or Activate press only reveals the player controls,
                    // and later presses leave the state unchanged, so only Back or
                    // ToggleFullscreen clear fullscreen.
                    if (current.controlsVisible) NavResult(current) else {
                        NavResult(
                            current.copy(
                                zone = FocusZone.PLAYER,
                                menuVisible = false,
                                primaryVisible = false,
                                secondaryVisible = false,
                                controlsVisible = true,
                            ),
                        )
                    }
                }

                else -> NavResult(current)
            }
        }
        // Outside fullscreen, Back goes into fullscreen through toFullscreen, so Back switches
        // between the two modes.
        if (intent == NavIntent.Back) return back(current)

        // The clean player is the TV destination with player focus and no list or controls open,
        // which is the state activateRail produces when switching to TV from another destination.
        if (current.isCleanTvPlayer()) {
            return when (intent) {
                NavIntent.Down -> NavResult(
                    current.copy(zone = FocusZone.PLAYER, menuVisible = false, controlsVisible = true),
                )
                NavIntent.Right,
                NavIntent.Activate -> NavResult(
                    current.copy(
                        zone = FocusZone.PRIMARY,
                        primaryIndex = 0,
                        menuVisible = true,
                        primaryVisible = true,
                        secondaryVisible = false,
                        controlsVisible = false,
                    ),
                )
                NavIntent.Left,
                NavIntent.Up,
                NavIntent.RevealMenu -> NavResult(
                    current.copy(
                        zone = FocusZone.RAIL,
                        menuVisible = true,
                    ),
                )
                NavIntent.ToggleFullscreen -> NavResult(toFullscreen(current))
                else -> NavResult(current)
            }
        }

        // The result flags below are taken from current, not next, so they describe what was
        // focused when the key was pressed.
        val next = when (intent) {
            NavIntent.Up -> move(current, -1, primaryCount, secondaryCount, packageCount)
            NavIntent.Down -> move(current, 1, primaryCount, secondaryCount, packageCount)
            NavIntent.Left -> moveLeft(current)
            NavIntent.Right -> moveRight(current, secondaryCount, packageCount)
            NavIntent.ToggleFullscreen -> toFullscreen(current)
            NavIntent.RevealMenu -> current.copy(
                menuVisible = true,
                controlsVisible = false,
            )
            NavIntent.Activate -> activateRail(current)
            NavIntent.Back -> current
        }
        // Example: Activate with zone SECONDARY and secondaryVisible true sets activateSecondary,
        // while activateRail returns the state unchanged and leaves the selection to the caller.
        // activatePackage checks no visibility flag.
        return NavResult(
            state = next,
            activateSecondary = intent == NavIntent.Activate &&
                current.zone == FocusZone.SECONDARY &&
                current.secondaryVisible,
            activatePackage = intent == NavIntent.Activate && current.zone == FocusZone.PACKAGES,
            primaryActivated = intent == NavIntent.Activate &&
                current.zone == FocusZone.PRIMARY &&
                current.primaryVisible,
        )
    }

    private fun NavigationState.isCleanTvPlayer(): Boolean =
        destination == TvDestination.TV &&
            zone == FocusZone.PLAYER &&
            !primaryVisible &&
            !secondaryVisible &&
            !controlsVisible

    /**
     * Up and Down shift the focused zone's index by delta, clamped to that zone's count; rail,
     * primary and secondary moves also show the menu and hide controls, package moves change only
     * the index, and player focus ignores the move.
     */
    private fun move(
        state: NavigationState,
        delta: Int,
        primaryCount: Int,
        secondaryCount: Int,
        packageCount: Int,
    ): NavigationState = when (state.zone) {
        FocusZone.RAIL -> state.copy(
            railIndex = bounded(state.railIndex, delta, TvDestination.entries.size),
            menuVisible = true,
            controlsVisible = false,
        )
        FocusZone.PRIMARY -> state.copy(
            primaryIndex = bounded(state.primaryIndex, delta, primaryCount),
            menuVisible = true,
            controlsVisible = false,
        )
        FocusZone.SECONDARY -> state.copy(
            secondaryIndex = bounded(state.secondaryIndex, delta, secondaryCount),
            menuVisible = true,
            controlsVisible = false,
        )
        FocusZone.PACKAGES -> state.copy(packageIndex = bounded(state.packageIndex, delta, packageCount))
        FocusZone.PLAYER -> state
    }

    /**
     * Left steps focus one level back toward the rail; on the rail it does nothing.
     */
    private fun moveLeft(state: NavigationState): NavigationState = when (state.zone) {
        FocusZone.RAIL -> state
        FocusZone.PRIMARY -> state.copy(zone = FocusZone.RAIL, menuVisible = true)
        FocusZone.SECONDARY -> state.copy(zone = FocusZone.PRIMARY, menuVisible = true)
        FocusZone.PACKAGES -> state.copy(zone = FocusZone.RAIL)
        FocusZone.PLAYER -> state.copy(zone = FocusZone.RAIL, menuVisible = true)
    }

    /**
     * Right moves focus deeper only when there is something to land on: packages need packageCount
     * above zero and secondary needs its list visible with items; otherwise focus stays, or falls
     * back to the rail from an emptied packages zone.
     */
    private fun moveRight(
        state: NavigationState,
        secondaryCount: Int,
        packageCount: Int,
    ): NavigationState = when (state.zone) {
        FocusZone.RAIL -> when (state.destination) {
            TvDestination.HOME -> state
            TvDestination.TV -> state.copy(
                zone = FocusZone.PRIMARY,
                primaryIndex = 0,
                menuVisible = true,
                primaryVisible = true,
                secondaryVisible = false,
                controlsVisible = false,
            )
            TvDestination.PACKAGES -> state.copy(
                zone = if (packageCount > 0) FocusZone.PACKAGES else FocusZone.RAIL,
            )
        }
        FocusZone.PRIMARY -> state.copy(
            zone = if (state.secondaryVisible && secondaryCount > 0) FocusZone.SECONDARY else FocusZone.PRIMARY,
        )
        FocusZone.SECONDARY,
        FocusZone.PLAYER -> state
        FocusZone.PACKAGES -> state.copy(
            zone = if (packageCount > 0) FocusZone.PACKAGES else FocusZone.RAIL,
        )
    }

    private fun back(current: NavigationState): NavResult = NavResult(toFullscreen(current))

    /**
     * Reads the destination from TvDestination.entries at railIndex, so railIndex must be a valid
     * ordinal, which move keeps by clamping to the entries' size. Picking TV while already on TV
     * opens the primary list; picking a destination records the one being left in
     * previousDestination.
     */
    private fun activateRail(state: NavigationState): NavigationState {
        if (state.zone != FocusZone.RAIL) return state
        return when (TvDestination.entries[state.railIndex]) {
            TvDestination.TV -> if (state.destination == TvDestination.TV) {
                state.copy(
                    zone = FocusZone.PRIMARY,
                    primaryIndex = 0,
                    menuVisible = true,
                    primaryVisible = true,
                    secondaryVisible = false,
                    controlsVisible = false,
                )
            } else {
                state.copy(
                    destination = TvDestination.TV,
                    previousDestination = state.destination,
                    zone = FocusZone.PLAYER,
                    menuVisible = true,
                    primaryVisible = false,
                    secondaryVisible = false,
                    controlsVisible = false,
                    detailsVisible = false,
                )
            }
            TvDestination.PACKAGES -> state.copy(
                destination = TvDestination.PACKAGES,
                previousDestination = state.destination,
                zone = FocusZone.PACKAGES,
                menuVisible = true,
                primaryVisible = false,
                secondaryVisible = false,
                controlsVisible = false,
                detailsVisible = false,
            )
            TvDestination.HOME -> state.copy(
                destination = TvDestination.HOME,
                previousDestination = state.destination,
                zone = FocusZone.RAIL,
                menuVisible = true,
                primaryVisible = false,
                secondaryVisible = false,
                controlsVisible = false,
                detailsVisible = false,
            )
        }
    }

    /**
     * Forces the TV destination with player focus and closes every panel, including details,
     * sources and settings; the primary, secondary and package indices are kept as they were.
     */
    private fun toFullscreen(state: NavigationState): NavigationState = state.copy(
        destination = TvDestination.TV,
        zone = FocusZone.PLAYER,
        fullscreen = true,
        controlsVisible = false,
        primaryVisible = false,
        secondaryVisible = false,
        menuVisible = false,
        detailsVisible = false,
        sourcesVisible = false,
        settingsVisible = false,
    )

    /**
     * Example: current 2, delta 1, count 3 gives 2; a count of 0 or less always gives 0.
     */
    private fun bounded(current: Int, delta: Int, count: Int): Int {
        if (count <= 0) return 0
        return (current + delta).coerceIn(0, count - 1)
    }
}
