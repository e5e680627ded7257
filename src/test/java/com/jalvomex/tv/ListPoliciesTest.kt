/*
 * Pins three pure list policies with worked inputs and outputs; no Android, player or network
 * setup is involved.
 */
package com.jalvomex.tv

import com.jalvomex.tv.RuleFixtures.channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** ZapCursorPolicy, SearchFilterPolicy and ListFocusScrollPolicy. */
class ListPoliciesTest {
    @Test
    fun zapStartsFromCursorThenPlayingThenZeroAndWrapsBothWays() {
        // The arguments are cursor, playing index, direction and size. An empty list gives -1. A
        // cursor inside the list wins (3+1=4). A cursor of -1 or 10 falls back to playing index 7,
        // giving 8. With neither usable the start is 0, giving 1. Wrapping works both ways: 9+1
        // becomes 0 and 0-1 becomes 9.
        assertEquals(-1, ZapCursorPolicy.nextIndex(0, 0, 1, 0))
        assertEquals(4, ZapCursorPolicy.nextIndex(3, 7, 1, 10))
        assertEquals(8, ZapCursorPolicy.nextIndex(-1, 7, 1, 10))
        assertEquals(8, ZapCursorPolicy.nextIndex(10, 7, 1, 10))
        assertEquals(1, ZapCursorPolicy.nextIndex(-1, -1, 1, 10))
        assertEquals(1, ZapCursorPolicy.nextIndex(-1, 10, 1, 10))
        assertEquals(0, ZapCursorPolicy.nextIndex(9, 2, 1, 10))
        assertEquals(9, ZapCursorPolicy.nextIndex(0, 5, -1, 10))
        assertEquals(9, ZapCursorPolicy.nextIndex(-1, -1, -1, 10))
    }

    @Test
    fun searchIsATrimmedCaseInsensitiveSubstringMatchAndBlankKeepsTheList() {
        val list = listOf(channel("1", name = "Mi CANAL uno"), channel("2", name = "Deportes"), channel("3", name = "canalito"))
        // A blank or all-space query returns the very same list instance, which assertSame checks.
        assertSame(list, SearchFilterPolicy.filter(list, ""))
        assertSame(list, SearchFilterPolicy.filter(list, "   "))
        // The query is trimmed and matched case-insensitively anywhere in the name, so "Canal"
        // hits "Mi CANAL uno" and "canalito". The inner space of "canal dos" is kept, so it
        // matches nothing.
        assertEquals(listOf("1", "3"), SearchFilterPolicy.filter(list, "  Canal ").map { it.id })
        assertEquals(listOf("2"), SearchFilterPolicy.filter(list, "PORT").map { it.id })
        assertEquals(emptyList<ChannelDto>(), SearchFilterPolicy.filter(list, "canal dos"))
    }

    @Test
    fun scrollOnlyWhenTheSelectionLeavesTheVisibleRows() {
        // The arguments are selected index, then first and last visible row. Inside 5..9 the delta
        // is 0. Above the window it is the negative distance to 5 (2 gives -3); below it, the
        // distance past 9 (12 gives 3).
        assertEquals(-3, ListFocusScrollPolicy.scrollDeltaItems(2, 5, 9))
        assertEquals(-1, ListFocusScrollPolicy.scrollDeltaItems(4, 5, 9))
        assertEquals(0, ListFocusScrollPolicy.scrollDeltaItems(5, 5, 9))
        assertEquals(0, ListFocusScrollPolicy.scrollDeltaItems(9, 5, 9))
        assertEquals(1, ListFocusScrollPolicy.scrollDeltaItems(10, 5, 9))
        assertEquals(3, ListFocusScrollPolicy.scrollDeltaItems(12, 5, 9))
    }
}
