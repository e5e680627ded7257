/*
 * Drives TvNavigationReducer.reduce with remote-key intents. It checks both the next
 * NavigationState and the flags that tell the screen to open a primary item, a secondary item or a
 * package. Each call takes the current state and the sizes of the primary, secondary and packages
 * lists; go passes 5, 3 and 2 unless a case overrides them. The cases cover leaving fullscreen,
 * the first press on a player, clamping of every index, when Right may enter a list, and rail
 * activation. On the rail, index 0, 1 and 2 select HOME, TV and PACKAGES.
 */
package com.jalvomex.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TvNavigationReducerTest {
    private val reducer = TvNavigationReducer()
    private fun go(s: NavigationState, i: NavIntent, primary: Int = 5, secondary: Int = 3, packages: Int = 2) =
        reducer.reduce(s, i, primary, secondary, packages)

    @Test
    fun fullscreenExitsToTvRailAndFirstPressOnlyRevealsControls() {
        // Every panel flag is set and the destination is PACKAGES. The exit check below therefore
        // proves that all flags are reset and the destination becomes TV.
        val full = NavigationState(
            destination = TvDestination.PACKAGES, zone = FocusZone.PLAYER, railIndex = 0, fullscreen = true,
            menuVisible = false, primaryVisible = true, secondaryVisible = true, controlsVisible = true,
            detailsVisible = true, sourcesVisible = true, settingsVisible = true,
        )
        for (exit in listOf(NavIntent.Back, NavIntent.ToggleFullscreen)) {
            val s = go(full, exit).state
            assertEquals(full.copy(
                destination = TvDestination.TV, zone = FocusZone.RAIL, railIndex = TvDestination.TV.ordinal,
                fullscreen = false, menuVisible = true, primaryVisible = false, secondaryVisible = false,
                controlsVisible = false, detailsVisible = false, sourcesVisible = false, settingsVisible = false,
            ), s)
        }
        val hidden = full.copy(controlsVisible = false, primaryVisible = false, secondaryVisible = false, zone = FocusZone.RAIL)
        // While the controls are hidden, any direction or Activate only moves focus to the player
        // and shows the controls.
        for (press in listOf(NavIntent.Activate, NavIntent.Up, NavIntent.Down, NavIntent.Left, NavIntent.Right)) {
            val r = go(hidden, press)
            assertEquals(press.toString(), hidden.copy(zone = FocusZone.PLAYER, controlsVisible = true), r.state)
            // With the controls showing, further presses change nothing.
            assertEquals(press.toString(), r.state, go(r.state, press).state)
        }
        // In fullscreen with the controls hidden, RevealMenu changes nothing, unlike on the
        // non-fullscreen player.
        assertEquals(hidden, go(hidden, NavIntent.RevealMenu).state)
        // Activate in fullscreen never raises the action flags, whatever the zone.
        val r = go(full.copy(zone = FocusZone.PRIMARY, controlsVisible = false), NavIntent.Activate)
        assertFalse(r.primaryActivated || r.activateSecondary || r.activatePackage)
    }

    @Test
    fun bareTvPlayerDownShowsControlsRightOpensPrimaryLeftUpGoToRail() {
        // menuVisible defaults to true, so Down both hides the menu and shows the controls. Right
        // or Activate open the primary list at index 0, whatever index was held before.
        val bare = NavigationState(destination = TvDestination.TV, zone = FocusZone.PLAYER, primaryIndex = 3, railIndex = 1)
        assertEquals(bare.copy(menuVisible = false, controlsVisible = true), go(bare, NavIntent.Down).state)
        for (open in listOf(NavIntent.Right, NavIntent.Activate)) {
            val r = go(bare, open)
            assertEquals(bare.copy(zone = FocusZone.PRIMARY, primaryIndex = 0, primaryVisible = true), r.state)
            assertFalse(r.primaryActivated)
        }
        // Left, Up and RevealMenu each bring back the hidden menu and focus the rail.
        for (toRail in listOf(NavIntent.Left, NavIntent.Up, NavIntent.RevealMenu)) {
            assertEquals(bare.copy(zone = FocusZone.RAIL), go(bare.copy(menuVisible = false), toRail).state)
        }
        // Outside fullscreen Back gives the fullscreen player, keeping the indices.
        val back = go(NavigationState(railIndex = 2, packageIndex = 1), NavIntent.Back).state
        assertEquals(NavigationState(destination = TvDestination.TV, zone = FocusZone.PLAYER, railIndex = 2,
            packageIndex = 1, fullscreen = true, menuVisible = false), back)
        // With the controls showing it is no longer the bare player: Right does not open the list.
        val controls = bare.copy(controlsVisible = true, menuVisible = false)
        assertEquals(controls, go(controls, NavIntent.Right).state)
    }

    @Test
    fun indicesClampAtBothEndsAndRightEntersOnlyNonEmptyLists() {
        val rail = NavigationState()
        assertEquals(0, go(rail, NavIntent.Up).state.railIndex)
        assertEquals(1, go(rail, NavIntent.Down).state.railIndex)
        // The rail has three destinations, so Down from 2 stays at 2.
        assertEquals(2, go(rail.copy(railIndex = 2), NavIntent.Down).state.railIndex)
        val primary = NavigationState(destination = TvDestination.TV, zone = FocusZone.PRIMARY, primaryVisible = true)
        assertEquals(0, go(primary, NavIntent.Up).state.primaryIndex)
        assertEquals(4, go(primary.copy(primaryIndex = 4), NavIntent.Down, primary = 5).state.primaryIndex)
        // An empty list clamps the index to 0, even though it was 4.
        assertEquals(0, go(primary.copy(primaryIndex = 4), NavIntent.Down, primary = 0).state.primaryIndex)
        val secondary = primary.copy(zone = FocusZone.SECONDARY, secondaryVisible = true, secondaryIndex = 2)
        assertEquals(2, go(secondary, NavIntent.Down, secondary = 3).state.secondaryIndex)
        assertEquals(1, go(secondary, NavIntent.Up, secondary = 3).state.secondaryIndex)
        val packages = NavigationState(destination = TvDestination.PACKAGES, zone = FocusZone.PACKAGES, packageIndex = 1)
        assertEquals(1, go(packages, NavIntent.Down, packages = 2).state.packageIndex)
        assertEquals(0, go(packages.copy(packageIndex = 0), NavIntent.Up).state.packageIndex)

        // Right from the rail enters the packages list only on PACKAGES, and only when there is at
        // least one package. Right from PRIMARY enters SECONDARY only when that list is showing
        // and not empty.
        val packagesRail = packages.copy(zone = FocusZone.RAIL, railIndex = 2)
        assertEquals(FocusZone.PACKAGES, go(packagesRail, NavIntent.Right, packages = 2).state.zone)
        assertEquals(FocusZone.RAIL, go(packagesRail, NavIntent.Right, packages = 0).state.zone)
        assertEquals(FocusZone.RAIL, go(NavigationState(), NavIntent.Right).state.zone)
        assertEquals(FocusZone.SECONDARY, go(primary.copy(secondaryVisible = true), NavIntent.Right, secondary = 1).state.zone)
        assertEquals(FocusZone.PRIMARY, go(primary.copy(secondaryVisible = true), NavIntent.Right, secondary = 0).state.zone)
        assertEquals(FocusZone.PRIMARY, go(primary, NavIntent.Right, secondary = 3).state.zone)
    }

    @Test
    fun railActivationSwitchesDestinationAndFlagsTellWhatToOpen() {
        // Rail index 1 from HOME opens TV on the bare player with the primary list hidden, and
        // records HOME as the previous destination.
        val fromHome = go(NavigationState(railIndex = 1), NavIntent.Activate).state
        assertEquals(TvDestination.TV, fromHome.destination)
        assertEquals(TvDestination.HOME, fromHome.previousDestination)
        assertEquals(FocusZone.PLAYER, fromHome.zone)
        assertFalse(fromHome.primaryVisible)

        // Activating TV while already on TV opens the primary list at 0 instead, and hides the
        // controls.
        val onTv = NavigationState(destination = TvDestination.TV, railIndex = 1, primaryIndex = 3, controlsVisible = true)
        assertEquals(onTv.copy(zone = FocusZone.PRIMARY, primaryIndex = 0, primaryVisible = true, controlsVisible = false),
            go(onTv, NavIntent.Activate).state)

        val toPackages = go(onTv.copy(railIndex = 2), NavIntent.Activate).state
        assertEquals(listOf(TvDestination.PACKAGES, TvDestination.TV, FocusZone.PACKAGES),
            listOf(toPackages.destination, toPackages.previousDestination, toPackages.zone))
        val toHome = go(toPackages.copy(zone = FocusZone.RAIL, railIndex = 0), NavIntent.Activate).state
        assertEquals(listOf(TvDestination.HOME, TvDestination.PACKAGES, FocusZone.RAIL),
            listOf(toHome.destination, toHome.previousDestination, toHome.zone))

        val list = NavigationState(destination = TvDestination.TV, zone = FocusZone.SECONDARY, secondaryVisible = true, secondaryIndex = 1)
        // Activate on a showing secondary list sets activateSecondary and leaves the state
        // unchanged. A hidden list, or a Down press, sets nothing.
        val secondary = go(list, NavIntent.Activate)
        assertTrue(secondary.activateSecondary)
        assertEquals(list, secondary.state)
        assertFalse(go(list.copy(secondaryVisible = false), NavIntent.Activate).activateSecondary)
        assertFalse(go(list, NavIntent.Down).activateSecondary)
        val primary = list.copy(zone = FocusZone.PRIMARY, primaryVisible = true)
        assertTrue(go(primary, NavIntent.Activate).primaryActivated)
        assertFalse(go(primary.copy(primaryVisible = false), NavIntent.Activate).primaryActivated)
        assertTrue(go(NavigationState(destination = TvDestination.PACKAGES, zone = FocusZone.PACKAGES), NavIntent.Activate).activatePackage)
        val rail = go(NavigationState(railIndex = 0), NavIntent.Activate)
        assertFalse(rail.activatePackage || rail.activateSecondary || rail.primaryActivated)
    }
}
