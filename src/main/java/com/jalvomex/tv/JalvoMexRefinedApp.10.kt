package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Packages screen: a full-size player overlay with a gradient,
// a rail and a surface listing the packages, and a loading indicator.
@Composable
private fun RefinedPackages(controller: TvAppController) {
    // A null snapshot yields an empty list, which leaves the list unscrolled.
    val packages = controller.snapshot?.packages ?: emptyList()
    val focusState = controller.navigation
    val gridState = rememberLazyListState()

    // Keep the focused package scrolled into view.
    LaunchedEffect(focusState.packageIndex, packages.size) {
        // coerceIn(0, -1) throws on an empty list, so the scroll is skipped until packages arrive.
        if (packages.isNotEmpty()) {
            // Clamped because the index can outrun a shrunken list: index 7 with 5 packages
            // scrolls to item 4.
            gridState.scrollToItem(focusState.packageIndex.coerceIn(0, packages.lastIndex))
        }
    }

    // Children stack in declaration order: player, gradient, rail and panel, then spinner on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("packages-player-overlay"),
        contentAlignment = Alignment.TopStart
    ) {
        RefinedPlayerSurface(
            controller = controller,
            modifier = Modifier
                .fillMaxSize()
                .testTag("packages-player-background")
        )
        // Alpha falls from 0xC4 on the left to 0x52 on the right, so the player shows through more
        // on the right.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0xC407121F),
                        0.55f to Color(0x99102133),
                        1f to Color(0x5207121F)
                    )
                )
        )
        Row(modifier = Modifier.fillMaxSize()) {
            RefinedRail(controller = controller, modifier = Modifier.fillMaxHeight().width(116.dp))
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 34.dp, vertical = 24.dp),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xB80C1D2D)
            ) {
                RefinedPackagesContent(packages, gridState, focusState)
            }
        }
        // Placed last so the spinner draws over the packages panel.
        if (controller.packageRequestLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(38.dp),
                color = RefinedCyan,
                strokeWidth = 3.dp
            )
        }
    }
}

private val RefinedCyan = Color(0xFF5BDDE5)
