package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

private val RefinedPanel = Color(0xFF0C1D2D)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

// Indices of the items currently laid out in the list.
private fun visibleItemIndices(state: LazyListState): List<Int> =
    state.layoutInfo.visibleItemsInfo.map { it.index }

@Composable
private fun RefinedPrimary(controller: TvAppController, modifier: Modifier) {
    val nav = controller.navigation
    val primaryOptions = controller.primaryOptions
    val state = rememberLazyListState()
    val density = LocalDensity.current
    // 46dp is one 44dp row plus the 4dp gap between rows, so an index times this value gives that
    // row's offset in pixels.
    val rowStepPx = with(density) { 46.dp.toPx() }
    LaunchedEffect(nav.primaryIndex, primaryOptions.size) {
        // coerceIn(0, lastIndex) throws when the list is empty because lastIndex is then -1, so
        // the scroll is skipped instead.
        if (primaryOptions.isNotEmpty()) {
            // The effect reruns when the selection or the list size changes. An index left past
            // the end after the list shrinks is clamped to the last row.
            keepLogicalSelectionVisible(
                listState = state,
                selectedIndex = nav.primaryIndex.coerceIn(0, primaryOptions.lastIndex),
                rowStepPx = rowStepPx,
            )
        }
    }
    Column(
        modifier
            .background(RefinedPanel.copy(alpha = 0.56f))
            .padding(horizontal = 12.dp, vertical = 16.dp)
    ) {
        Text("TV", color = RefinedText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("Explorar canales", color = RefinedMuted, fontSize = 10.sp)
        Spacer(Modifier.height(10.dp))
        LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Rows without an id fall back to their position. Kind plus id must be unique across
            // the list, because LazyColumn rejects duplicate keys.
            itemsIndexed(primaryOptions, key = { index, item -> "${item.kind}-${item.id ?: index}" }) { index, option ->
                RefinedPrimaryItem(primaryOptions, state, controller, index, option)
            }
        }
    }
}

@Composable
private fun RefinedPrimaryItem(
    primaryOptions: List<PrimaryOption>,
    primaryState: LazyListState,
    controller: TvAppController,
    index: Int,
    option: PrimaryOption,
) {
    val nav = controller.navigation
    val selected = nav.primaryIndex == index
    // A row is highlighted as focused only while the primary column holds focus. Otherwise the
    // selected row keeps a dimmer accent border.
    val focused = selected && nav.focusArea == 0
    val colors = OptionColors.forKind(option.kind)
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(if (focused || selected) colors.tint else Color.Transparent)
            .border(1.5.dp, if (focused) colors.accent else if (selected) colors.accent.copy(alpha = .7f) else Color.Transparent, RoundedCornerShape(15.dp))
            .focusable()
            .onFocusChanged {
                // Gaining focus from the D-pad or touch makes this row the controller's selection,
                // so the highlight follows the real focus.
                if (it.isFocused) {
                    controller.endGrid()
                    controller.primaryIndex = index
                    controller.focusArea = 0
                    controller.rememberPrimary(index)
                }
            }
            .tvKeys(controller, primaryOptions, primaryState)
            .clickable { controller.activatePrimary(index) }
            .padding(start = 12.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SmallIcon(option.kind, if (focused) colors.onAccent else if (selected) colors.accent else RefinedText, Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Text(
            option.title,
            modifier = Modifier.weight(1f),
            color = if (focused) colors.onAccent else if (selected) colors.accent else RefinedText,
            fontSize = 12.sp,
            maxLines = 1,
        )
        // Only the focused row shows the chevron.
        if (focused) Icon(Icons.Default.ChevronRight, null, tint = colors.onAccent, modifier = Modifier.size(16.dp))
    }
}
