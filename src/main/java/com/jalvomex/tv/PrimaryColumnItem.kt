/*
 * Renders one primary-column option of a lazy list by index as a SelectionCard. It is highlighted
 * when focus is in the primary zone at this index, and active when it equals the controller's
 * active option.
 */
package com.jalvomex.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class PrimaryColumnItem(
    private val items: List<PrimaryOption>,
    private val state: NavigationState,
    private val controller: TvAppController
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Country options get three leading spaces, so a Mexico label shows as "   Mexico". The
        // test tag uses the index, so it shifts if the order changes.
        SelectionCard(
            text = if (option.kind == PrimaryKind.COUNTRY) "   ${option.label}" else option.label,
            selected = state.zone == FocusZone.PRIMARY && state.primaryIndex == index,
            active = controller.activePrimary == option,
            modifier = Modifier.testTag("primary-$index")
        )
    }
}
