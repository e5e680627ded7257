/*
 * Composable screens and widgets for a TV interface that render state read from a TvAppController
 * without changing it. The navigation object sets which card gets the focus border, through its
 * zone and per-list indices, while separate checks mark the current destination or favorite as
 * active. Each scrolling list runs a LaunchedEffect keyed on its selected index and item count, so
 * the selection scrolls back into view whenever either changes. The player surface embeds a Media3
 * PlayerView when media is present, and on the TV screen the navigation columns and controls are
 * layered over it only while the menu is visible.
 */
package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/**
 * Shared palette used across the composables below: Cyan marks focus borders, indicators and
 * metric values, and SecondaryText is the muted colour for labels and hints.
 */
private val Cyan = Color(0xFF00D8E6)
private val SecondaryText = Color(0xFFB8C4D9)
private val Night = Color(0xFF07121F)
private val Purple = Color(0xFF7657FF)
private val Panel = Color(0xE6102133)

/**
 * Box children draw in order, so the image is painted first, the gradient over it, and the text
 * column last on top.
 */
@Composable
private fun HomeBanner(dto: BannerDto) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .background(Color(0xFF10293B), RoundedCornerShape(18.dp))
            .testTag("home-banner")
    ) {
        AsyncImage(model = dto.tvImage(), contentDescription = dto.title, modifier = Modifier.fillMaxSize())
        // Fades from dark on the left to transparent on the right, so the title on the left stays
        // readable over any image.
        Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color(0xE607121F), Color.Transparent))))
        // Limiting the text column to 55% of the banner width keeps the right side of the image
        // uncovered.
        Column(modifier = Modifier.align(Alignment.CenterStart).padding(38.dp).fillMaxWidth(0.55f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(dto.title, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            // A null subtitle adds no line, leaving the title alone in the column.
            dto.subtitle?.let { Text(it, color = SecondaryText, fontSize = 17.sp) }
        }
    }
}

/**
 * Stacks the player, a darkening gradient, the optional menu and a loading spinner in one
 * full-screen Box, in that drawing order.
 */
@Composable
private fun TvScreen(controller: TvAppController) {
    Box(modifier = Modifier.fillMaxSize()) {
        PlayerSurface(controller, Modifier.fillMaxSize().testTag("tv-player-background"))
        Box(modifier = Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color(0xE807121F), Color(0x9907121F), Color.Transparent))))
        // When the menu is hidden only the player and, while loading, the spinner remain on
        // screen.
        if (controller.navigation.menuVisible) {
            Row(modifier = Modifier.fillMaxSize()) {
                Rail(controller, Modifier.fillMaxHeight().width(150.dp))
                PrimaryColumn(controller, Modifier.fillMaxHeight().width(270.dp))
                ChannelColumn(controller, Modifier.fillMaxHeight().width(345.dp))
            }
            // Aligned within the outer Box rather than the Row, so the control bar overlays the
            // bottom of the columns instead of taking a column slot.
            PlayerControls(controller, Modifier.align(Alignment.BottomCenter))
        }
        // Drawn last and outside the menu check, so the spinner shows above everything whether or
        // not the menu is open.
        if (controller.playbackLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Cyan)
    }
}

@Composable
private fun PlayerSurface(
    controller: TvAppController,
    modifier: Modifier = Modifier,
) {
    // Without media, show a placeholder instead of the player view
    if (!controller.player.hasMedia) {
        Box(
            modifier
                .background(
                    Brush.radialGradient(
                        colors = listOf(Color(0xFF123B4A), Night)
                    )
                )
        ) {
            Text(
                "Selecciona un canal",
                modifier = Modifier.align(Alignment.Center),
                color = SecondaryText,
                fontSize = 20.sp,
            )
        }
        // Returning here keeps the AndroidView out of composition; once media appears, the factory
        // runs and builds a fresh PlayerView.
        return
    }
    // factory runs only when the view is first created, while update runs on each recomposition,
    // so a replaced player instance is still handed to the existing view.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            PlayerView(context).apply {
                // The built-in controller is off; on-screen controls come from PlayerControls, and
                // keepScreenOn stops the display sleeping while the view is attached.
                useController = false
                keepScreenOn = true
                player = controller.player.player
            }
        },
        update = { it.player = controller.player.player },
    )
}

/**
 * Lists every destination as a SelectionCard; focus and active state are computed separately, so
 * one destination can be current while another holds focus.
 */
@Composable
private fun Rail(controller: TvAppController, modifier: Modifier = Modifier) {
    val navigation = controller.navigation
    Column(
        modifier
            .background(Color(0xF2081726))
            .padding(horizontal = 14.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "LG",
            modifier = Modifier.padding(12.dp),
            color = Cyan,
            fontSize = 27.sp,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.height(30.dp))
        // railIndex is compared against the position in TvDestination.entries, so it follows the
        // declaration order of that enum.
        TvDestination.entries.forEachIndexed { index, destination ->
            SelectionCard(
                destination.label,
                navigation.zone == FocusZone.RAIL && navigation.railIndex == index,
                navigation.destination == destination,
                Modifier.testTag("rail-${destination.name.lowercase()}"),
            )
        }
    }
}

/**
 * Shows the primary options in a lazy list whose scroll position follows navigation.primaryIndex.
 */
@Composable
private fun PrimaryColumn(
    controller: TvAppController,
    modifier: Modifier = Modifier,
) {
    val navigation = controller.navigation
    val primaryOptions = controller.primaryOptions
    val listState = rememberLazyListState()
    
    // Restarts whenever the index or list size changes; scrollToItem jumps without animation, and
    // coerceIn clamps a stale index, e.g. primaryIndex 7 with 5 options scrolls to 4.
    LaunchedEffect(navigation.primaryIndex, primaryOptions.size) {
        // With an empty list lastIndex is -1, and coerceIn(0, -1) throws IllegalArgumentException,
        // so the scroll is skipped instead.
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
        // Under the key rule above, an option with a null id at index 2 gets the key "<kind>-2",
        // while one with id 15 gets "<kind>-15" wherever it sits.
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique or LazyColumn throws. The kind prefix separates options of
            // different kinds that share an id, and the index stands in when id is null.
            items(
                primaryOptions.size,
                key = PrimaryColumnItemKey({ index, option -> "${option.kind}-${option.id ?: index}" }, primaryOptions),
                contentType = PrimaryColumnItemContentType(primaryOptions),
            ) { PrimaryColumnItem(primaryOptions, navigation, controller)(this, it) }
        }
    }
}

/**
 * Lists the channels of the active primary option, with its label as heading and a count line, and
 * scrolls to navigation.secondaryIndex.
 */
@Composable
private fun ChannelColumn(
    controller: TvAppController,
    modifier: Modifier = Modifier
) {
    val channels = controller.visibleChannels
    val navigation = controller.navigation
    val listState = rememberLazyListState()
    // Keep the selected channel scrolled into view
    LaunchedEffect(navigation.secondaryIndex, channels.size) {
        if (channels.isNotEmpty()) {
            // Clamped like the primary list, e.g. secondaryIndex 12 with 10 channels scrolls to
            // item 9.
            listState.scrollToItem(navigation.secondaryIndex.coerceIn(0, channels.lastIndex))
        }
    }

    Column(
        modifier
            .background(Color(0xD9122335))
            .padding(18.dp)
    ) {
        Text(controller.activePrimary.label, fontSize = 21.sp, fontWeight = FontWeight.SemiBold)
        Text("${channels.size} canales", color = SecondaryText, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        // The count line above still shows "0 canales" when the placeholder text replaces the
        // list.
        if (channels.isEmpty()) {
            Text("Sin resultados", color = SecondaryText)
        } else {
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys come from channel.id alone, so the visible list must not contain two
                // channels with the same id or LazyColumn throws.
                items(channels.size, key = ChannelColumnItemKey({ _, channel -> channel.id }, channels), contentType = ChannelColumnItemContentType(channels)) {
                    ChannelColumnItem(channels, navigation, controller)(this, it)
                }
            }
        }
    }
}

/**
 * Selection changes both background and border; border is applied before padding, so it is drawn
 * at the card edge outside the inner padding.
 */
@Composable
internal fun ChannelCard(dto: ChannelDto, selected: Boolean, favorite: Boolean, playing: Boolean) = Row(
    Modifier.fillMaxWidth().background(if (selected) Color(0xFF184A59) else Color(0xB3142638), RoundedCornerShape(9.dp)).then(if (selected) Modifier.border(2.dp, Cyan, RoundedCornerShape(9.dp)) else Modifier).padding(12.dp).testTag("channel-${dto.id}"),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Box(Modifier.width(48.dp).height(38.dp).background(Color(0xFF21384A), RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
        AsyncImage(model = dto.logoUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
    }
    Column(Modifier.weight(1f)) {
        Text(dto.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
        // Joins the country name with the access type unless it is "FREE", e.g. "México · PREMIUM"
        // in purple, or just "México" for a free channel; other types use the muted colour.
        Text(listOfNotNull(dto.country.name, dto.accessType.takeIf { it != "FREE" }).joinToString(" · "), color = if (dto.accessType == "PREMIUM") Purple else SecondaryText, fontSize = 12.sp)
    }
    // Favorite and playing markers are independent, so a card can show both.
    if (favorite) Text("♥", color = Cyan)
    if (playing) Text("▶", color = Cyan)
}

/**
 * A null snapshot yields an empty list and the empty panel, just like a snapshot with no packages.
 */
@Composable
private fun PackagesScreen(controller: TvAppController) {
    val packages = controller.snapshot?.packages.orEmpty()
    val navigation = controller.navigation
    val listState = rememberLazyListState()
    // Keep the selected package scrolled into view.
    LaunchedEffect(navigation.packageIndex, packages.size) {
        // Same guard and clamp as the channel list: with 3 packages and packageIndex 5 the list
        // scrolls to item 2.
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
                    // Package ids serve as keys, so they must be unique within the list.
                    items(packages.size, key = PackagesScreenItemKey({ _, item -> item.id }, packages), contentType = PackagesScreenItemContentType(packages)) {
                        PackagesScreenItem(packages, navigation)(this, it)
                    }
                }
            }
        }
    }
}

/**
 * Only the first variant is described, e.g. price 9.99, currency USD and 30 days give "9.99 USD /
 * 30 días"; a package with no variants gets the fallback text.
 */
internal fun variantLabel(item: PackageDto): String {
    val variant = item.variants.firstOrNull() ?: return "Consulta disponibilidad"
    return "${variant.price} ${variant.currency} / ${variant.durationDays} días"
}

@Composable
private fun HomeScreen(controller: TvAppController) {
    val banners = controller.snapshot?.banners.orEmpty()
    val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
    // remember(banners) creates a new state at 0 whenever the banner list changes, so rotation
    // starts again from the first banner.
    var bannerIndex by remember(banners) { mutableIntStateOf(0) }

    // Rotates through the banners at the configured interval while more than one is available.
    LaunchedEffect(banners.size, config.bannersEnabled, config.bannerIntervalSeconds) {
        // Keys exclude bannerIndex, so writing it does not restart the loop; the effect ends
        // without looping when banners are off or there is at most one.
        if (!config.bannersEnabled || banners.size <= 1) return@LaunchedEffect
        while (true) {
            delay(config.bannerIntervalSeconds * 1_000L)
            // The modulo wraps rotation, e.g. with 3 banners index 2 goes back to 0.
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
                // The isNotEmpty check above keeps banners.indices non-empty, so coerceIn always
                // has a valid range to clamp into.
                HomeBanner(banners[bannerIndex.coerceIn(banners.indices)])
            } else {
                EmptyPanel("Contenido destacado disponible próximamente")
            }

            Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                // Each metric counts a snapshot list and shows 0 while the snapshot is null.
                Metric("Canales", controller.snapshot?.channels.orEmpty().size.toString())
                Metric("Países", controller.snapshot?.countries.orEmpty().size.toString())
                Metric("Categorías", controller.snapshot?.categories.orEmpty().size.toString())
                Metric("Paquetes", controller.snapshot?.packages.orEmpty().size.toString())
            }
        }
    }
}

@Composable
private fun PlayerControls(controller: TvAppController, modifier: Modifier = Modifier) {
    // Label positions are what playerControlIndex and the player-control test tags refer to; the
    // second label switches between "Audio" and "Mute" with the mute state.
    val labels = listOf("Canal −", if (controller.player.isMuted) "Audio" else "Mute", "Fullscreen", "Favorito", "Canal +")
    Row(
        modifier = modifier
            .padding(bottom = 25.dp)
            .background(Color(0xE6081726), RoundedCornerShape(16.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Focus requires both the PLAYER zone and a matching playerControlIndex, so the bar shows
        // no focus border while another zone is active.
        labels.forEachIndexed { index, label ->
            val focused = controller.navigation.zone == FocusZone.PLAYER && controller.playerControlIndex == index
            // The "Favorito" control is highlighted when the selected channel is a favorite.
            val active = index == 3 && controller.favorites.contains(controller.selectedChannel?.id)
            SelectionCard(
                text = label,
                selected = focused,
                active = active,
                modifier = Modifier.width(116.dp).testTag("player-control-$index"),
            )
        }
    }
}

/**
 * Selection outranks activity: the selected colour wins when both are true, and only selection
 * adds the border and bold text.
 */
@Composable
internal fun SelectionCard(text: String, selected: Boolean, active: Boolean, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so its size and test tag wrap the focus border.
    val visualFocus = modifier.then(if (selected) Modifier.border(2.dp, Cyan, RoundedCornerShape(10.dp)) else Modifier)
    Surface(
        modifier = visualFocus,
        shape = RoundedCornerShape(10.dp),
        color = when {
            selected -> Color(0xFF174652)
            active -> Color(0xFF172D43)
            else -> Color.Transparent
        },
    ) {
        // Text is white whenever selected or active and muted otherwise, and long labels stop at
        // two lines with an ellipsis.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            color = if (selected || active) Color.White else SecondaryText,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Fixed-width tile with the value above its label, used for the counts on the home screen.
 */
@Composable
private fun Metric(label: String, value: String) {
    Column(
        Modifier
            .width(145.dp)
            .background(Color(0xFF102133), RoundedCornerShape(12.dp))
            .padding(16.dp),
    ) {
        Text(value, color = Cyan, fontSize = 25.sp, fontWeight = FontWeight.Bold)
        Text(label, color = SecondaryText, fontSize = 13.sp)
    }
}

@Composable
private fun EmptyPanel(text: String) {
    // Fixed 160dp height keeps the empty state the same height in every place it is used.
    Box(
        Modifier
            .fillMaxWidth()
            .height(160.dp)
            .background(Color(0xFF102133), RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = SecondaryText)
    }
}

/** Tela de status centralizada, com indicador de carregamento e linha de detalhe opcionais. */
@Composable
private fun StatusScreen(
    message: String,
    showSpinner: Boolean = false,
    detail: String? = null,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (showSpinner) {
            CircularProgressIndicator(color = Cyan)
        }
        // The spacer is added even without a spinner, so the message sits at the same offset
        // either way.
        Spacer(Modifier.height(18.dp))
        Text(message, fontSize = 20.sp)
        if (detail != null) {
            Text(
                detail,
                modifier = Modifier.padding(top = 10.dp),
                color = Cyan,
            )
        }
    }
}

/** Exibe uma mensagem curta em uma barra arredondada. */
@Composable
private fun MessageBar(message: String) {
    // The outer padding before background insets the bar 180dp from each side, and the padding
    // after background spaces the text inside it.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 180.dp, vertical = 18.dp)
                .background(Color(0xEE27354A), RoundedCornerShape(12.dp))
                .padding(15.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Text's own Center alignment overrides the Box's TopStart content alignment.
        Text(
            message,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
        )
    }
}

/** Atualiza o índice selecionado. */
private fun setSelectedIndex(selectedIndex: MutableIntState, index: Int) {
    // Writing intValue notifies every composable that read this state, so they recompose with the
    // new index.
    selectedIndex.intValue = index
}
