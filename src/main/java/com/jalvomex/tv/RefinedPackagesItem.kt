/*
 * Draws one package card, focused only while the packages zone is active and its index matches.
 */
package com.jalvomex.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RefinedPackagesItem(
    private val items: List<PackageDto>,
    private val state: NavigationState
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        RefinedPackageCard(items[index], state.zone == FocusZone.PACKAGES && state.packageIndex == index)
    }
}
