/*
 * Returns how many items to scroll so the selection becomes visible, e.g. selected 2 with visible
 * 5..9 gives -3.
 */
package com.jalvomex.tv

internal object ListFocusScrollPolicy {
    fun scrollDeltaItems(selectedIndex: Int, firstVisibleIndex: Int, lastVisibleIndex: Int): Int =
        when {
            selectedIndex < firstVisibleIndex -> selectedIndex - firstVisibleIndex
            selectedIndex > lastVisibleIndex -> selectedIndex - lastVisibleIndex
            else -> 0
        }
}
