package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun PackagesScreen(controller: TvAppController) {
    // A null snapshot or null package list both become an empty list, so the screen shows the
    // empty panel instead of failing.
    val packages = controller.snapshot?.packages.orEmpty()
    val navigation = controller.navigation
    val listState = rememberLazyListState()
    // Keep the selected package scrolled into view.
    LaunchedEffect(navigation.packageIndex, packages.size) {
        // The isNotEmpty check is required because coerceIn(0, -1) throws on an empty list;
        // coerceIn clamps a stale index after the list shrinks.
        if (packages.isNotEmpty()) listState.scrollToItem(navigation.packageIndex.coerceIn(0, packages.lastIndex))
    }

    Row(Modifier.fillMaxSize()) {
        Rail(controller, Modifier.fillMaxHeight().width(150.dp))
        Column(Modifier.fillMaxSize().padding(36.dp)) {
            Text("Paquetes", fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Text("Opciones reales configuradas para Android TV", color = SecondaryText)
            Spacer(Modifier.height(22.dp))
            if (packages.isEmpty()) {
                EmptyPanel("No hay paquetes disponibles para TV.")
            } else {
                LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Item ids must be unique, because LazyColumn throws on duplicate keys.
                    itemsIndexed(packages, key = { _, item -> item.id }) { index, item ->
                        PackageItem(
                            item = item,
                            selected = index == navigation.packageIndex,
                            focused = navigation.zone == FocusZone.Packages && index == navigation.packageIndex,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PackageItem(item: PackageDto, selected: Boolean, focused: Boolean) {
    // Because focused already implies selected here, the accent border marks the selected package
    // whether or not the package zone has focus.
    Row(
        Modifier
            .fillMaxWidth()
            .background(PanelRaised, RoundedCornerShape(8.dp))
            .border(
                width = if (focused || selected) 1.5.dp else 0.dp,
                color = if (focused || selected) PlayerAccent else Color.Transparent,
                shape = RoundedCornerShape(8.dp),
            )
            .padding(22.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight lets the name column take the leftover width, so the price column keeps its
        // natural width at the right edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(item.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Text(item.description ?: "Acceso de TV", color = SecondaryText, fontSize = 12.sp)
        }
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(variantLabel(item), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (selected) Text("Estado: Activo", color = PlayerAccent, fontSize = 12.sp)
        }
    }
}

/**
 * Only the first variant is shown. For price 9.99, currency USD and 30 days, the label is "9.99
 * USD / 30 días". With no variants, the fallback text is shown instead.
 */
private fun variantLabel(item: PackageDto): String {
    val variant = item.variants.firstOrNull() ?: return "Consulta disponibilidad"
    return "${variant.price} ${variant.currency} / ${variant.durationDays} días"
}
