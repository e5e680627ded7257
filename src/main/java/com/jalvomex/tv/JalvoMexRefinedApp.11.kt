package com.jalvomex.tv

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedCyan = Color(0xFF5BDDE5)

private val RefinedPurple = Color(0xFF927BFF)

private val RefinedText = Color(0xFFEAF4F7)

private val RefinedMuted = Color(0xFFB8C4D9)

/**
 * Package list panel; the highlighted card is the one whose index equals
 * navigationState.selectedPackageIndex.
 */
@Composable
private fun RefinedPackages(packages: List<PackageDto>, listState: LazyListState, navigationState: NavigationState) {
    Surface(modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(20.dp)) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 18.dp)) {
            Text(text = "Paquetes", color = RefinedText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(text = "Selecciona un paquete y escanea el QR con tu tel\u00e9fono", color = RefinedMuted, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(14.dp))
            // An empty list shows a message instead of the list, so listState is attached to
            // nothing then.
            if (packages.isEmpty()) {
                RefinedEmpty("No hay paquetes disponibles para TV.")
            } else {
                LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // Keys come from item.id so rows keep their identity when the list changes;
                    // Compose rejects duplicate keys, so ids must be unique. Selection still
                    // matches by position, not by id.
                    itemsIndexed(packages, key = { _, item -> item.id }) { index, item ->
                        RefinedPackageCard(item = item, selected = navigationState.selectedPackageIndex == index)
                    }
                }
            }
        }
    }
}

@Composable
private fun RefinedPackageCard(item: PackageDto, selected: Boolean) {
    // The outline uses the same 8 dp corner radius as the card shape so the two line up.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            // Only the selected card gets the cyan outline.
            .then(if (selected) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(8.dp)) else Modifier)
            .testTag("package-${item.id}"),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0x8A174652) else Color(0x70102133),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the text column take all spare width, pushing the featured label to
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.name, color = RefinedText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Count and variant label are joined by a middle dot with two spaces either side.
                Text(text = "${item.channelCount} canales  \u00b7  ${refinedVariantLabel(item)}", color = RefinedMuted, fontSize = 11.sp)
            }
            if (item.isFeatured) {
                Text(text = "Destacado", color = RefinedPurple, fontSize = 10.sp)
            }
        }
    }
}
