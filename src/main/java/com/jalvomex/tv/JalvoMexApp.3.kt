package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Alpha 0xE6 is 230/255, about 90% opaque.
 */
private val Panel = Color(0xE6102133)
private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun PrimaryColumn(
    controller: TvAppController,
    modifier: Modifier = Modifier,
) {
    val navigation = controller.navigation
    val primaryOptions = controller.primaryOptions
    val listState = rememberLazyListState()
    
    // Keyed on the selected index and the list size, so the selected row is scrolled into view
    // again whenever either changes. The empty check is needed because lastIndex is -1 then, and
    // coerceIn(0, -1) throws.
    LaunchedEffect(navigation.primaryIndex, primaryOptions.size) {
        if (primaryOptions.isNotEmpty()) {
            listState.scrollToItem(navigation.primaryIndex.coerceIn(0, primaryOptions.lastIndex))
        }
    }
    
    Column(
        modifier = modifier
            .background(Panel)
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "TV",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Explorar canales",
            color = SecondaryText,
            fontSize = 14.sp,
        )
        Spacer(modifier = Modifier.height(18.dp))
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique or LazyColumn throws. The kind prefix separates options of
            // different kinds that share an id, and the index stands in when id is null. The
            // selected row is shown focused while the Primary zone has focus and dimmed otherwise.
            itemsIndexed(
                items = primaryOptions,
                key = { index, option -> "${option.kind}-${option.id ?: index}" },
            ) { index, option ->
                ActionChip(
                    text = "${option.title} (${option.count})",
                    focused = controller.focusZone == FocusZone.Primary && navigation.primaryIndex == index,
                    dimmed = controller.focusZone != FocusZone.Primary && navigation.primaryIndex == index,
                    onClick = { controller.activatePrimaryOption(index) },
                    modifier = Modifier
                        .fillMaxWidth()
                )
            }
        }
    }
}
