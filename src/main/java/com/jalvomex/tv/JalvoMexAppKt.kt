package com.jalvomex.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

private val SecondaryText = Color(0xFFB8C4D9)

@Composable
private fun HomeScreen(controller: TvAppController) {
    val banners = controller.snapshot?.banners.orEmpty()
    // Defaults apply until a snapshot exists.
    val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
    // Keyed on the list, so a new banner list restarts rotation at the first banner.
    var bannerIndex by remember(banners) { mutableIntStateOf(0) }

    // Rotates through the banners at the configured interval while more than one is available.
    LaunchedEffect(banners.size, config.bannersEnabled, config.bannerIntervalSeconds) {
        // Rotation never starts with rotation disabled or fewer than two banners, which also keeps
        // the modulo below off a zero size.
        if (!config.bannersEnabled || banners.size <= 1) return@LaunchedEffect
        while (true) {
            // Seconds to milliseconds, e.g. 8 becomes 8000 ms.
            delay(config.bannerIntervalSeconds * 1_000L)
            // Wraps around, e.g. with 3 banners index 2 goes back to 0.
            bannerIndex = (bannerIndex + 1) % banners.size
        }
    }

    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Rail(controller, Modifier.fillMaxHeight().width(150.dp))
        Column(
            Modifier.fillMaxSize().padding(horizontal = 42.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Text("LatinGo.tv", fontSize = 29.sp, fontWeight = FontWeight.Bold)
            Text("Televisión en vivo, hecha para tu pantalla", color = SecondaryText, fontSize = 16.sp)
            if (config.bannersEnabled && banners.isNotEmpty()) {
                // coerceIn keeps the lookup in range if the index outlives a shorter list.
                HomeBanner(banners[bannerIndex.coerceIn(banners.indices)])
            } else {
                EmptyPanel("Contenido destacado disponible próximamente")
            }

            Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                // Each count shows 0 while no snapshot is loaded.
                Metric("Canales", controller.snapshot?.channels.orEmpty().size.toString())
                Metric("Países", controller.snapshot?.countries.orEmpty().size.toString())
                Metric("Categorías", controller.snapshot?.categories.orEmpty().size.toString())
                Metric("Paquetes", controller.snapshot?.packages.orEmpty().size.toString())
            }
        }
    }
}
