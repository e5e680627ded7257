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
        // selection, in the country, category or menu text size.
        if (option.kind == PrimaryKind.SEARCH && state.searchMode) {
            // Both branches carry the same tag, so tests find the row either way.
            RefinedSearchField(controller, focused, Modifier.testTag("primary-$index"))
        } else RefinedSelection(refinedPrimaryLabel(option, controller.snapshot), focused, controller.activePrimary == option, when (option.kind) { PrimaryKind.COUNTRY -> TvVisualTokens.COUNTRY_SP; PrimaryKind.CATEGORY -> TvVisualTokens.CATEGORY_SP; else -> TvVisualTokens.MENU_SP }, Modifier.testTag("primary-$index"))
    }
}
