package com.jalvomex.tv

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

@Composable
private fun RefinedHome(controller: TvAppController) {
    val banners = controller.snapshot?.banners.orEmpty()
    val localFallbacks = VariantBranding.localBanners
    val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
    val useLocalFallback = BannerSourcePolicy.useLocalFallback(
        remoteCount = banners.size,
        localCount = localFallbacks.size,
    )
    val bannerCount = if (useLocalFallback) localFallbacks.size else banners.size
    // Local banners use a fixed 3000 ms. Remote seconds become milliseconds, e.g. 8 s gives 8000
    // ms.
    val bannerInterval = if (useLocalFallback) 3000L else config.bannerIntervalSeconds * 1000L
    // Keyed on both banner lists, so a new list from the snapshot restarts rotation at the first
    // banner.
    var index by remember(localFallbacks, banners) { mutableIntStateOf(0) }
    val fade = remember { Animatable(1f) }
    LaunchedEffect(index) {
        // Runs on every index change, including the first composition: each banner starts at 25%
        // opacity and fades in over 420 ms.
        fade.snapTo(0.25f)
        fade.animateTo(1f, tween(420))
    }
    // Restarts when the count, interval or switch changes, which also restarts the wait.
    LaunchedEffect(bannerCount, bannerInterval, config.bannersEnabled) {
        // Rotation stops when banners are off, there is only one banner, or the interval is zero
        // or negative.
        if (!config.bannersEnabled || bannerCount <= 1 || bannerInterval <= 0L) return@LaunchedEffect
        // The first banner stays a full interval before the first advance.
        delay(bannerInterval)
        // Rotate through the banners, advancing once per interval.
        while (true) {
            // Wraps around: with 3 banners the index goes 0, 1, 2, 0.
            index = (index + 1) % bannerCount
            delay(bannerInterval)
        }
    }
    Row(Modifier.fillMaxSize()) {
        RefinedRail(controller, Modifier.fillMaxHeight().width(116.dp))
        Column(
            Modifier.fillMaxSize().padding(horizontal = 28.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            Text("Example Studio", color = RefinedText, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Text("Televisión en vivo, hecha para tu pantalla", color = RefinedMuted, fontSize = 13.sp)
            if (config.bannersEnabled && bannerCount > 0) {
                if (useLocalFallback) {
                    // bannerCount > 0 guarantees this list is non-empty, and coerceIn keeps a
                    // stale index in range if the source switches before the index resets.
                    RefinedLocalBanner(localFallbacks[index.coerceIn(0, localFallbacks.lastIndex)], fade.value)
                } else {
                    RefinedRemoteBanner(banners[index.coerceIn(0, banners.lastIndex)], fade.value)
                }
            } else RefinedEmpty("Contenido destacado disponible próximamente")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                RefinedMetric("Canales", controller.snapshot?.channels.orEmpty().size)
                RefinedMetric("Países", controller.snapshot?.countries.orEmpty().size)
                RefinedMetric("Categorías", controller.snapshot?.categories.orEmpty().size)
                RefinedMetric("Paquetes", controller.snapshot?.packages.orEmpty().size)
            }
        }
    }
}

@Composable
private fun RefinedRail(controller: TvAppController, modifier: Modifier) =
    Column(
        modifier.background(Color.Black.copy(0.5f)).padding(vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RefinedNav(R.drawable.refined_home, "Inicio", controller.section == HomeSection.Home) { controller.section = HomeSection.Home }
        RefinedNav(R.drawable.refined_channels, "Canales", controller.section == HomeSection.Channels) { controller.section = HomeSection.Channels }
        RefinedNav(R.drawable.refined_search, "Buscar", controller.section == HomeSection.Search) { controller.section = HomeSection.Search }
        RefinedNav(R.drawable.refined_plans, "Paquetes", controller.section == HomeSection.Packages) { controller.section = HomeSection.Packages }
        RefinedNav(R.drawable.refined_settings, "Configuración", controller.section == HomeSection.Settings) { controller.section = HomeSection.Settings }
        // Takes 55% of the available height, pushing the last entry toward the bottom.
        Spacer(Modifier.fillMaxHeight(.55f))
        // Never shown as selected, and it opens the Packages section.
        RefinedNav(R.drawable.refined_annual, "Renovación anual", false) { controller.section = HomeSection.Packages }
    }
