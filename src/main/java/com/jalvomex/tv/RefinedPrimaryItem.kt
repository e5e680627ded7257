package com.jalvomex.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class RefinedPrimaryItem(
    private val items: List<PrimaryOption>,
    private val state: NavigationState,
    private val controller: TvAppController
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        val focused = state.zone == FocusZone.PRIMARY && state.primaryIndex == index
        // The search option becomes an input field only in search mode. Otherwise it renders as a
        // selection, with 14 for country and category and 15 for the rest.
        if (option.kind == PrimaryKind.SEARCH && state.searchMode) {
            // Both branches carry the same tag, so tests find the row either way.
            RefinedSearchField(controller, focused, Modifier.testTag("primary-$index"))
        } else RefinedSelection(refinedPrimaryLabel(option, controller.snapshot), focused, controller.activePrimary == option, if (option.kind == PrimaryKind.COUNTRY || option.kind == PrimaryKind.CATEGORY) 14 else 15, Modifier.testTag("primary-$index"))
    }
}
