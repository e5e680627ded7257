/*
 * Renders one package row of a lazy list by index as a full-width SelectionCard. Its test tag is
 * built from the package id, so the tag stays with the package even when the list is reordered.
 */
package com.jalvomex.tv

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class PackagesScreenItem(
    private val items: List<PackageDto>,
    private val state: NavigationState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The label joins name, count and variantLabel with spaced middle dots. For example, a
        // package named Basic with 40 channels reads "Basic  ·  40 canales  ·  " followed by the
        // variant label. Featured packages are drawn active.
        SelectionCard(
            text = "${item.name}  ·  ${item.channelCount} canales  ·  ${variantLabel(item)}",
            selected = state.zone == FocusZone.PACKAGES && state.packageIndex == index,
            active = item.isFeatured,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("package-${item.id}")
        )
    }
}
