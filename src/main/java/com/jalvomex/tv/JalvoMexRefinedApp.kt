/*
 * Draws every screen of the TV app from the state held by a TvAppController and turns
 * remote-control keys into navigation intents for it. The root composable owns keyboard focus and
 * sees each key first through handleRefinedRemoteEvent. It also runs the timers that hide the
 * menu, the channel info and transient messages, and those timers call back into the controller.
 * Below the root, the content is either the fullscreen player or a status, home, TV or packages
 * screen, chosen from the load state and destination. Those screens only read navigation fields
 * such as zone and the row indices to draw focus borders. The side lists are scrolled by
 * keepLogicalSelectionVisible whenever their selected index changes.
 */
package com.jalvomex.tv

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Shared palette: RefinedNight is the root and empty-player background, RefinedCyan marks focus
 * borders, spinners and live accents, RefinedGold marks favorites and unavailable-attempt
 * metadata, and RefinedPurple marks premium and featured text.
 */
private val RefinedNight = Color(0xFF07121F)
private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedPurple = Color(0xFF927BFF)
private val RefinedGold = Color(0xFFFFC94D)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)
private val RefinedPanel = Color(0xFF0C1D2D)

// Top-level entry composable of the refined TV screen: routes focus, remote keys,
// auto-hide timers and the load state of the TV shell.
@Composable
fun RefinedJalvoMexApp(controller: TvAppController) {
    // The root box's focus requester; it is pulled back whenever the keyboard is not showing, so
    // the preview key handler on that box keeps getting remote events.
    val root = remember { FocusRequester() }
    val navigation = controller.navigation
    // Visibility flag owned by this composable, set only by the channel-info timer effect below
    // and passed to the TV screen and the fullscreen overlay.
    var showChannelInfo by remember { mutableStateOf(false) }
    val transientMessage = controller.transientMessage

    // Runs on first composition as well as on every change of keyboardVisible, so the root takes
    // focus at start and again each time the keyboard closes.
    LaunchedEffect(navigation.keyboardVisible) {
        if (!navigation.keyboardVisible) root.requestFocus()
    }
    // Any change to these keys cancels the pending delay and starts over, so each bump of
    // interactionRevision restarts the menu auto-hide countdown from zero.
    LaunchedEffect(
        controller.interactionRevision,
        navigation.destination,
        navigation.fullscreen,
        navigation.menuVisible,
        navigation.keyboardVisible,
        controller.snapshot?.config?.revision,
    ) {
        // With no snapshot loaded yet, the auto-hide delay comes from the default config.
        val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
        // A hide is scheduled only on the TV destination with the menu open, outside fullscreen
        // and with no keyboard; in any other state the effect ends without a timer.
        if (
            navigation.destination == TvDestination.TV && navigation.menuVisible && !navigation.fullscreen && !navigation.keyboardVisible
        ) { delay(MenuAutoHidePolicy.delayMillis(config)); controller.hideTvMenu() }
    }
    // Keyed on the channel id and the info revision, so a new channel or a re-shown info restarts
    // the display timer, and keyed on controlsVisible so the timer starts again once the controls
    // close.
    LaunchedEffect(navigation.destination, navigation.fullscreen, navigation.controlsVisible, controller.channelInfoChannel?.id, controller.channelInfoRevision) {
        if (navigation.destination == TvDestination.TV && controller.channelInfoChannel != null) {
            showChannelInfo = true
            // Attempt kinds leave the expiry to the controller; other kinds are hidden here after
            // the display time, but only while the controls are hidden, because the controls keep
            // the info on screen anyway.
            if (ChannelInfoPolicy.isAttempt(controller.channelInfoKind)) {
                // The revision is read before the display wait, so the expiry names the info that
                // was showing when the timer started, not a newer one.
                val revision = controller.channelInfoRevision; delay(ChannelInfoPolicy.DISPLAY_MILLIS); controller.expireAttemptedChannelInfo(revision)
            } else if (!navigation.controlsVisible) {
                // Runs when the controls are hidden: e.g. controls open keep showChannelInfo true
                // with no timer, and when they close this effect restarts and hides the info one
                // display period later.
                delay(ChannelInfoPolicy.DISPLAY_MILLIS); showChannelInfo = false
            }
        } else showChannelInfo = false
    }
    // Keyed on the revision, so recompositions with the same message keep the running timer, and a
    // message with a new revision restarts it.
    LaunchedEffect(transientMessage?.revision) {
        // A null message ends the effect with no timer.
        val message = transientMessage ?: return@LaunchedEffect
        delay(TransientMessagePolicy.durationMillis(message.kind))
        // Passes the revision captured when the timer started, not whatever message is current
        // after the delay.
        controller.dismissTransientMessage(message.revision)
    }

    // focusRequester comes before focusable so the requester targets this box, and
    // onPreviewKeyEvent receives keys before any focused child; returning true consumes the key.
    Box(
        modifier = Modifier.fillMaxSize().background(RefinedNight).testTag("tv-root-refined").focusRequester(root)
            .onPreviewKeyEvent { handleRefinedRemoteEvent(it.key, it.type, controller) }.focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Fullscreen takes priority over the load state and the destination: only the player, its
        // channel info, controls and the message are drawn.
        if (navigation.fullscreen) {
            RefinedPlayerSurface(controller, Modifier.fillMaxSize().testTag("fullscreen-player"))
            // The info is shown while its timer keeps it visible or while the controls are up; the
            // bottom padding of 78 dp lifts it above the controls bar, and 20 dp is used without
            // the bar.
            if (showChannelInfo || navigation.controlsVisible) {
                controller.channelInfoChannel?.let {
                    RefinedActiveChannel(
                        it,
                        controller.channelInfoKind,
                        controller.packagesActionAvailable,
                        controller.packagesActionFocused,
                        Modifier.align(Alignment.BottomEnd).padding(end = 22.dp, bottom = if (navigation.controlsVisible) 78.dp else 20.dp).testTag("fullscreen-channel-info"),
                    )
                }
            }
            if (navigation.controlsVisible) RefinedPlayerControls(controller, Modifier.align(Alignment.BottomCenter).testTag("fullscreen-player-controls"))
            // Drawn after the player and controls so the message sits on top of them.
            controller.transientMessage?.let { RefinedMessage(it.text, Modifier.align(Alignment.TopCenter)) }
        } else {
            // Outside fullscreen, every load state except READY replaces the whole screen with a
            // status view.
            when (controller.loadState) {
                UiLoadState.LOADING -> RefinedStatus("Conectando con LatinGo.tv…", true, null)
                // The OK hints on ERROR and EMPTY match handleRefinedRemoteEvent, which reloads on
                // confirm key-up in exactly those two states.
                UiLoadState.ERROR -> RefinedStatus(controller.message ?: "Sin conexión", false, "OK · Reintentar")
                UiLoadState.EMPTY -> RefinedStatus("No hay canales disponibles para TV.", false, "OK · Actualizar")
                UiLoadState.DISABLED -> RefinedStatus("La experiencia TV está deshabilitada temporalmente.", false, null)
                // Only a READY load draws a destination screen.
                UiLoadState.READY -> when (navigation.destination) {
                    TvDestination.HOME -> RefinedHome(controller)
                    TvDestination.TV -> RefinedTv(controller, showChannelInfo)
                    TvDestination.PACKAGES -> RefinedPackages(controller)
                }
            }
            // The message and the package request overlay come after the screen, so they are drawn
            // over it; the overlay covers the full size.
            controller.transientMessage?.let { RefinedMessage(it.text, Modifier.align(Alignment.TopCenter)) }
            controller.packageRequest?.let { RefinedPackageRequestOverlay(it) }
        }
    }
}

@Composable
private fun RefinedHome(controller: TvAppController) {
    // Remote banners, empty when no snapshot is loaded.
    val banners = controller.snapshot?.banners.orEmpty()
    val localFallbacks = VariantBranding.localBanners
    val config = controller.snapshot?.config ?: TvConfigPolicy.DEFAULT
    // The policy decides from the two counts alone whether the bundled local banners replace the
    // remote ones.
    val useLocalFallback = BannerSourcePolicy.useLocalFallback(
        remoteCount = banners.size,
        localCount = localFallbacks.size,
    )
    val bannerCount = if (useLocalFallback) localFallbacks.size else banners.size
    // Local banners use a fixed interval. Remote seconds become milliseconds, e.g. 8 s gives 8000
    // ms.
    val bannerInterval = if (useLocalFallback) VariantBranding.localBannerIntervalMillis else config.bannerIntervalSeconds * 1000L
    // Keyed on both lists, so the rotation restarts at the first banner whenever either list
    // changes.
    var index by remember(localFallbacks, banners) { mutableIntStateOf(0) }
    // Starts fully opaque; the effect below dims it on each banner change.
    val fade = remember { Animatable(1f) }
    // Runs on first composition and on each index change: it snaps to 0.25 alpha, then fades back
    // to 1 over 420 ms, so every new banner fades in.
    LaunchedEffect(index) {
        fade.snapTo(0.25f)
        fade.animateTo(1f, tween(420))
    }
    // Restarting on a count, interval or enable change resets the timing, but the current index is
    // kept.
    LaunchedEffect(bannerCount, bannerInterval, config.bannersEnabled) {
        // No rotation when banners are off, when there is one banner or none, or when the interval
        // is zero or negative.
        if (!config.bannersEnabled || bannerCount <= 1 || bannerInterval <= 0L) return@LaunchedEffect
        delay(bannerInterval)
        // Rotate through the banners, advancing once per interval.
        while (true) {
            // Wraps to the start: with 3 banners the index goes 0, 1, 2, 0 and so on, one step per
            // interval.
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
            // bannerCount is the size of whichever list is shown, so a count above zero means that
            // list is non-empty and its lastIndex is at least 0.
            if (config.bannersEnabled && bannerCount > 0) {
                if (useLocalFallback) {
                    // coerceIn keeps the index inside the shown list; the range is valid because
                    // the list is non-empty here.
                    RefinedLocalBanner(localFallbacks[index.coerceIn(0, localFallbacks.lastIndex)], fade.value)
                } else {
                    RefinedRemoteBanner(banners[index.coerceIn(0, banners.lastIndex)], fade.value)
                }
            } else RefinedEmpty("Contenido destacado disponible próximamente")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each metric counts a snapshot list and shows 0 when no snapshot is loaded.
                RefinedMetric("Canales", controller.snapshot?.channels.orEmpty().size)
                RefinedMetric("Países", controller.snapshot?.countries.orEmpty().size)
                RefinedMetric("Categorías", controller.snapshot?.categories.orEmpty().size)
                RefinedMetric("Paquetes", controller.snapshot?.packages.orEmpty().size)
            }
        }
    }
}

@Composable
private fun RefinedLocalBanner(
    asset: LocalBannerAsset,
    alpha: Float,
) {
    // Local banners carry no subtitle of their own, so a fixed demo subtitle is used.
    RefinedBannerFrame(
        title = asset.contentDescription,
        subtitle = "Contenido demo para validación física",
        alpha = alpha,
    ) {
        Image(
            painter = painterResource(asset.drawableRes),
            contentDescription = asset.contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun RefinedRemoteBanner(
    banner: BannerDto,
    alpha: Float,
) {
    RefinedBannerFrame(
        title = banner.title,
        subtitle = banner.subtitle,
        alpha = alpha,
    ) {
        // The image address comes from resolveMediaUrl, given the banner's TV image and the API
        // base URL.
        AsyncImage(
            model = resolveMediaUrl(banner.tvImage(), ApiFactory.baseUrl),
            contentDescription = banner.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
private fun RefinedBannerFrame(
    title: String,
    subtitle: String?,
    alpha: Float,
    image: @Composable () -> Unit,
) {
    // The alpha is applied to the whole frame, so the fade dims the image, the gradient and the
    // text together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(286.dp)
            .alpha(alpha)
            .background(Color(0xFF10293B), RoundedCornerShape(13.dp))
            .testTag("home-banner-refined"),
    ) {
        // Layer order matters: image first, then the darkening gradient, then the text on top.
        image()
        // Darkens the left side so the title stays readable over the image.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xC407121F), Color(0x4207121F), Color.Transparent)
                    )
                )
        )
        // The text column is limited to 48% of the width, on the left side where the gradient is
        // darkest.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(28.dp)
                .fillMaxWidth(0.48f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(title, color = RefinedText, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            // A missing subtitle leaves only the title.
            if (subtitle != null) {
                Text(subtitle, color = RefinedMuted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun RefinedTv(controller: TvAppController, channelInfoVisible: Boolean) {
    val navigation = controller.navigation
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The player fills the screen behind the panels.
        RefinedPlayerSurface(controller, Modifier.fillMaxSize().testTag("tv-player-background"))
        // The darkening scrim appears only when at least one panel is open, so the bare player is
        // shown without it.
        if (navigation.menuVisible || navigation.primaryVisible || navigation.secondaryVisible) {
            Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(0f to Color(0xA307121F), 0.48f to Color(0x4D07121F), 0.75f to Color.Transparent)))
        }
        // Panels are laid out left to right; a hidden panel takes no space, so the next one moves
        // to the left edge.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (navigation.menuVisible) RefinedRail(controller, Modifier.fillMaxHeight().width(116.dp))
            if (navigation.primaryVisible) RefinedPrimary(controller, Modifier.fillMaxHeight().width(225.dp))
            if (navigation.secondaryVisible) RefinedChannels(controller, Modifier.fillMaxHeight().width(320.dp))
        }
        // Same rule as in fullscreen: shown while the timer keeps it visible or while the controls
        // are up, raised to 78 dp above the controls bar.
        if (channelInfoVisible || navigation.controlsVisible) {
            controller.channelInfoChannel?.let { channel ->
                RefinedActiveChannel(
                    channel, controller.channelInfoKind,
                    controller.packagesActionAvailable, controller.packagesActionFocused,
                    Modifier.align(Alignment.BottomEnd).padding(end = 20.dp, bottom = if (navigation.controlsVisible) 78.dp else 20.dp).testTag("active-channel-info")
                )
            }
        }
        if (navigation.controlsVisible) RefinedPlayerControls(controller, Modifier.align(Alignment.BottomCenter).testTag("player-controls-bar"))
        // A centered spinner while playback is loading, drawn over the player and the panels.
        if (controller.playbackLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(34.dp), color = RefinedCyan, strokeWidth = 3.dp)
    }
}

@Composable
private fun RefinedPlayerSurface(controller: TvAppController, modifier: Modifier) {
    // Without media, a placeholder prompt is drawn instead of a player view, and the function
    // returns early.
    if (!controller.player.hasMedia) {
        Box(modifier.background(Brush.radialGradient(listOf(Color(0xFF123743), RefinedNight))), contentAlignment = Alignment.Center) {
            Text("Selecciona un canal", color = RefinedMuted, fontSize = 15.sp)
        }
        return
    }
    // The factory builds the PlayerView once with the built-in controller off, since
    // RefinedPlayerControls draws the controls, and with the screen kept on; update attaches the
    // controller's current player on each recomposition.
    AndroidView(
        factory = { context ->
            PlayerView(context).apply { useController = false; keepScreenOn = true; player = controller.player.player }
        },
        update = { it.player = controller.player.player },
        modifier = modifier,
    )
}

@Composable
private fun RefinedRail(controller: TvAppController, modifier: Modifier) {
    val navigation = controller.navigation
    // Icons are picked by destination position, so this list needs at least as many entries as
    // TvDestination.entries, or icons[index] throws.
    val icons = listOf("⌂", "▣", "▤")
    Column(
        modifier = modifier
            .background(RefinedPanel.copy(alpha = TvVisualTokens.RAIL_PANEL_ALPHA))
            .padding(horizontal = 10.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(VariantBranding.railLogoRes),
            contentDescription = "Sonrisas TV",
            modifier = Modifier
                .size(62.dp)
                .clip(CircleShape)
                .border(1.dp, Color.White, CircleShape)
                .padding(2.dp)
                .testTag("rail-brand-logo"),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(16.dp))
        // focused needs both the RAIL zone and a matching railIndex, while active marks the
        // current destination whether or not the rail has focus.
        TvDestination.entries.forEachIndexed { index, destination ->
            RefinedRailItem(
                icon = icons[index],
                label = destination.label,
                focused = navigation.zone == FocusZone.RAIL && navigation.railIndex == index,
                active = navigation.destination == destination,
                modifier = Modifier.testTag("rail-${destination.name.lowercase()}"),
            )
        }
    }
}

@Composable
private fun RefinedRailItem(
    icon: String,
    label: String,
    focused: Boolean,
    active: Boolean,
    modifier: Modifier,
) {
    // The border is added only for the focused item; the fill color follows below.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (focused) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(8.dp)) else Modifier
            ),
        shape = RoundedCornerShape(8.dp),
        color = when {
            // Focus wins over active: a focused item that is also the current destination gets the
            // focus color.
            focused -> Color(0x8A174652)
            active -> Color(0x70172D43)
            else -> Color.Transparent
        },
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(text = icon, color = if (focused) RefinedCyan else RefinedText, fontSize = 19.sp)
            Text(
                text = label,
                color = RefinedMuted,
                fontSize = 9.sp,
                maxLines = 1,
            )
        }
    }
}

// Waits until the list has laid out some items, then scrolls by whole rows so the selected index is visible.
private suspend fun keepLogicalSelectionVisible(listState: LazyListState, selectedIndex: Int, rowStepPx: Float) {
    // snapshotFlow re-reads the layout info until at least one item is visible, so a freshly
    // composed list is not measured while it is still empty.
    val visibleIndices = snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.index } }
        .first { it.isNotEmpty() }
    // The policy returns how many rows to move, from the selected index and the first and last
    // visible indices.
    val delta = ListFocusScrollPolicy.scrollDeltaItems(
        selectedIndex = selectedIndex,
        firstVisibleIndex = visibleIndices.first(),
        lastVisibleIndex = visibleIndices.last(),
    )
    // Rows become pixels through a fixed row step: a delta of 2 with a 46 dp step at density 2
    // scrolls 184 px; no scroll is animated when the selection is already in view.
    if (delta != 0) listState.animateScrollBy(delta * rowStepPx)
}

// Indices of the items currently laid out in the list.
private fun visibleItemIndices(state: LazyListState): List<Int> =
    state.layoutInfo.visibleItemsInfo.map { it.index }

@Composable
private fun RefinedPrimary(controller: TvAppController, modifier: Modifier) {
    val nav = controller.navigation
    val primaryOptions = controller.primaryOptions
    val state = rememberLazyListState()
    val density = LocalDensity.current
    // One row step of 46 dp, converted to pixels at the current density for
    // keepLogicalSelectionVisible.
    val rowStepPx = with(density) { 46.dp.toPx() }
    // Re-runs when the selection moves or the option count changes.
    LaunchedEffect(nav.primaryIndex, primaryOptions.size) {
        if (primaryOptions.isNotEmpty()) {
            keepLogicalSelectionVisible(
                listState = state,
                selectedIndex = nav.primaryIndex.coerceIn(0, primaryOptions.lastIndex),
                rowStepPx = rowStepPx,
            )
        }
    }
    Column(
        modifier
            .background(RefinedPanel.copy(alpha = TvVisualTokens.PRIMARY_PANEL_ALPHA))
            .padding(horizontal = 12.dp, vertical = 16.dp)
    ) {
        Text("TV", color = RefinedText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("Explorar canales", color = RefinedMuted, fontSize = 10.sp)
        Spacer(Modifier.height(10.dp))
        LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The key lambda builds kind and id, falling back to the position when the id is null:
            // a COUNTRIES option at position 0 with no id gives COUNTRIES-0.
            items(primaryOptions.size, key = RefinedPrimaryKey({ index, item -> "${item.kind}-${item.id ?: index}" }, primaryOptions), contentType = RefinedPrimaryContentType(primaryOptions)) {
                // RefinedPrimaryItem returns a lambda that is called with the item scope and the
                // row index.
                RefinedPrimaryItem(primaryOptions, nav, controller)(this, it)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun RefinedSearchField(
    controller: TvAppController,
    selected: Boolean,
    modifier: Modifier
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val navigationState = controller.navigation
    val imeVisible = WindowInsets.isImeVisible
    // Revision of the last keyboard request this field has handled; starts at 0 and is updated
    // only after the keyboard is shown.
    var consumedImeRequest by remember { mutableIntStateOf(0) }
    // Reports IME changes only once this field has handled the keyboard request: until the first
    // real insets arrive, Compose reports the IME as visible, and the first real (hidden) report
    // would then read as the user closing the keyboard.
    LaunchedEffect(imeVisible) { if (consumedImeRequest == navigationState.imeRequestRevision) controller.setImeVisible(imeVisible) }
    // Focuses the field, waits one frame, then shows the keyboard once per IME request revision.
    LaunchedEffect(navigationState.imeRequestRevision) {
        // The policy compares the current request revision with the last one handled, and receives
        // whether search mode is active with the keyboard flagged as visible.
        val shouldRequest = SearchImePolicy.shouldRequestIme(
            navigationState.imeRequestRevision,
            consumedImeRequest,
            navigationState.searchMode && navigationState.keyboardVisible
        )
        if (shouldRequest) {
            // The field takes focus first, and one frame passes before the keyboard is asked to
            // show, so the show call comes after the focus change has been applied.
            focusRequester.requestFocus()
            withFrameNanos {}
            keyboardController?.show()
            // Recording the revision stops this request from being handled again and enables the
            // IME reports of the effect above.
            consumedImeRequest = navigationState.imeRequestRevision
        }
    }
    // When navigation flags the keyboard as hidden, the soft keyboard is hidden too, whatever the
    // field's focus.
    LaunchedEffect(navigationState.keyboardVisible) {
        if (!navigationState.keyboardVisible) keyboardController?.hide()
    }
    // The text lives in the controller: each edit goes to updateSearchQuery and the shown value is
    // read back from searchQuery.
    TextField(
        value = controller.searchQuery,
        onValueChange = controller::updateSearchQuery,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { controller.setSearchInputFocused(it.isFocused) }
            .then(if (selected) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(7.dp)) else Modifier),
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = RefinedText, fontSize = 14.sp),
        placeholder = { Text("Buscar") },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            controller.finishSearchInput()
            keyboardController?.hide()
        }),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color(0x8A174652),
            unfocusedContainerColor = Color(0x60172D43),
            cursorColor = RefinedCyan,
            focusedIndicatorColor = RefinedCyan,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Builds the text of a primary row; CATEGORY rows get three leading spaces so they read as nested,
 * and kinds not listed here use their label as is.
 */
internal fun refinedPrimaryLabel(option: PrimaryOption, snapshot: CatalogSnapshot?): String = when (option.kind) {
    PrimaryKind.COUNTRIES -> "🌐  Países"
    PrimaryKind.CATEGORIES -> "▦  Categorías"
    PrimaryKind.CATEGORY -> "   ${option.label}"
    // A country is looked up in the snapshot by id: when it is found, its marker symbol and
    // fallback code precede the name, and when it is not, the globe icon and the option label are
    // shown.
    PrimaryKind.COUNTRY -> {
        val country = snapshot?.countries?.firstOrNull { it.id == option.id }
        if (country == null) "🌐  ${option.label}"
        else countryMarker(country.name, country.code).run {
            "$symbol $fallbackCode  ${country.name}"
        }
    }
    else -> option.label
}

@Composable
fun RefinedChannelCard(
    channel: ChannelDto,
    selected: Boolean,
    favorite: Boolean,
    playing: Boolean,
) {
    // The country marker is built from the channel country's name and code and supplies the symbol
    // at the start of the metadata line.
    val country = countryMarker(channel.country.name, channel.country.code)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(TvVisualTokens.CHANNEL_ROW_DP.dp)
            .background(
                if (selected) Color(0x8A174652) else Color(0x54142638),
                RoundedCornerShape(7.dp),
            )
            .then(
                if (selected) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(7.dp))
                else Modifier,
            )
            .padding(horizontal = 8.dp, vertical = 5.dp)
            .testTag("channel-${channel.id}"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RefinedChannelLogo(
            channel = channel,
            modifier = Modifier.size(TvVisualTokens.CHANNEL_LOGO_DP.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = channel.name,
                color = RefinedText,
                fontSize = TvVisualTokens.CHANNEL_NAME_SP.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // E.g. a premium channel in country X whose first category is News reads as symbol, X,
            // then "  ·  News  ·  Premium"; channels without categories skip the middle part.
            val meta = buildString {
                append(country.symbol)
                append(' ')
                append(channel.country.name)
                channel.categories.firstOrNull()?.name?.let {
                    append("  ·  ")
                    append(it)
                }
                // Premium is recognized only by an exact match on the string PREMIUM, both here
                // and for the purple color below.
                if (channel.accessType == "PREMIUM") {
                    append("  ·  Premium")
                }
            }
            Text(
                text = meta,
                color = if (channel.accessType == "PREMIUM") RefinedPurple else RefinedMuted,
                fontSize = TvVisualTokens.METADATA_SP.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The star and the live badge are independent, so a row can show both, one or neither.
        if (favorite) {
            Text("★", color = RefinedGold, fontSize = 14.sp)
        }
        if (playing) {
            Text(
                text = "EN VIVO",
                color = RefinedCyan,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun RefinedChannelLogo(channel: ChannelDto, modifier: Modifier) {
    // Initials stay underneath as a fallback while the logo loads or if it fails.
    Box(
        modifier = modifier.background(Color(0x8021384A), RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The initials are drawn first, and the image is laid over them with 3 dp of inset.
        Text(
            text = channelInitials(channel.name),
            color = RefinedMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
        AsyncImage(
            model = resolveMediaUrl(channel.logoUrl, ApiFactory.baseUrl),
            contentDescription = "Logo de ${channel.name}",
            modifier = Modifier
                .fillMaxSize()
                .padding(3.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

// Active channel row: logo, name, metadata and an optional packages action.
@Composable
private fun RefinedActiveChannel(
    dto: ChannelDto,
    kind: ChannelInfoKind,
    showPackagesAction: Boolean,
    packagesActionFocused: Boolean,
    modifier: Modifier,
) {
    Row(
        modifier = modifier
            .background(Color(0x85081726), RoundedCornerShape(9.dp))
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same logo composable as the list rows, at 34 dp.
        RefinedChannelLogo(dto, Modifier.size(34.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            Text(dto.name, color = RefinedText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The metadata text comes from the info kind, and gold marks an unavailable attempt,
            // with cyan for every other kind.
            Text(
                text = ChannelInfoPolicy.metadata(kind),
                color = if (kind == ChannelInfoKind.UNAVAILABLE_ATTEMPT) RefinedGold else RefinedCyan,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            // The packages action is shown only when the controller offers it; its cyan border
            // shows that the controller has put focus on it.
            if (showPackagesAction) {
                Text(
                    text = "Ver paquetes",
                    modifier = Modifier
                        .then(
                            if (packagesActionFocused) {
                                Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(6.dp))
                            } else {
                                Modifier
                            },
                        )
                        .background(Color(0x8A174652), RoundedCornerShape(6.dp))
                        .padding(horizontal = 9.dp, vertical = 4.dp)
                        .testTag("channel-info-view-packages"),
                    color = RefinedText,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// Packages screen: a full-size player overlay with a gradient,
// a rail and a surface listing the packages, and a loading indicator.
@Composable
private fun RefinedPackages(controller: TvAppController) {
    // The packages list is empty when no snapshot is loaded.
    val packages = controller.snapshot?.packages ?: emptyList()
    val navigation = controller.navigation
    val listState = rememberLazyListState()

    // Keep the focused package scrolled into view.
    LaunchedEffect(navigation.packageIndex, packages.size) {
        // scrollToItem jumps with no animation and brings the item to the top of the list, unlike
        // the row-step scrolling of the TV panels.
        if (packages.isNotEmpty()) {
            // A stale index is clamped, e.g. index 6 with 4 packages scrolls to index 3.
            listState.scrollToItem(navigation.packageIndex.coerceIn(0, packages.lastIndex))
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("packages-player-overlay"),
        contentAlignment = Alignment.TopStart
    ) {
        // The player keeps running behind the packages screen, dimmed by the gradient drawn over
        // it.
        RefinedPlayerSurface(
            controller = controller,
            modifier = Modifier
                .fillMaxSize()
                .testTag("packages-player-background")
        )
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
            // The panel fills the space to the right of the rail, minus its padding.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 34.dp, vertical = 24.dp),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xB80C1D2D)
            ) {
                RefinedPackagesContent(packages, listState, navigation)
            }
        }
        // The spinner is centered over the whole screen while a package request is loading.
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

/**
 * Package list panel; the highlighted card is the one whose index equals
 * navigationState.packageIndex while focus is in the packages zone.
 */
@Composable
private fun RefinedPackagesContent(packages: List<PackageDto>, listState: LazyListState, navigationState: NavigationState) {
    // The inner surface fills the outer rounded panel and uses its own 20 dp corners.
    Surface(modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(20.dp)) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 18.dp)) {
            Text(text = "Paquetes", color = RefinedText, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(text = "Selecciona un paquete y escanea el QR con tu tel\u00e9fono", color = RefinedMuted, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(14.dp))
            // With no packages, a placeholder is drawn and the list state is not used.
            if (packages.isEmpty()) {
                RefinedEmpty("No hay paquetes disponibles para TV.")
            } else {
                LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    // The key lambda yields item.id, and the list looks items up by that key.
                    items(packages.size, key = RefinedPackagesKey({ _, item -> item.id }, packages), contentType = RefinedPackagesContentType(packages)) {
                        RefinedPackagesItem(packages, navigationState)(this, it)
                    }
                }
            }
        }
    }
}

@Composable
internal fun RefinedPackageCard(item: PackageDto, selected: Boolean) {
    // Fixed 62 dp height, so every card takes the same space in the list.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
            // Only the selected card gets the cyan outline.
            .then(if (selected) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(8.dp)) else Modifier)
            .testTag("package-${item.id}"),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Color(0x8A174652) else Color(0x70102133),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.name, color = RefinedText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // E.g. 12 channels with a first variant of 199 MXN for 30 days read as "12 canales
                // ·  199 MXN / 30 días".
                Text(text = "${item.channelCount} canales  \u00b7  ${refinedVariantLabel(item)}", color = RefinedMuted, fontSize = 11.sp)
            }
            // Featured packages get an extra tag on the right.
            if (item.isFeatured) {
                Text(text = "Destacado", color = RefinedPurple, fontSize = 10.sp)
            }
        }
    }
}

@Composable
private fun RefinedPackageRequestOverlay(dto: PackageRequestDto) {
    // QR for the sales WhatsApp link; null when there is no link or it cannot be encoded.
    val bitmap: Bitmap? = remember(dto.whatsappUrl) {
        // Keyed on the URL, so the QR bitmap is built again only when the link changes;
        // runCatching turns an encoding exception into null.
        dto.whatsappUrl
            ?.let { runCatching { QrCodeGenerator.bitmap(it) }.getOrNull() }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xC9000712))
            .testTag("package-request-qr-overlay"),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.width(760.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xF20C1D2D)
        ) {
            Row(
                modifier = Modifier.padding(28.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without a bitmap, a placeholder of the same size with a setup hint takes the
                // QR's place.
                bitmap?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "QR para solicitar ${dto.packageData.name} por WhatsApp",
                        modifier = Modifier
                            .size(292.dp)
                            .background(Color.White, RoundedCornerShape(8.dp))
                            .padding(8.dp)
                            .testTag("package-request-qr")
                    )
                } ?: Box(
                    modifier = Modifier
                        .size(292.dp)
                        .background(Color(0xFF152A3C), RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "Configura el WhatsApp de ventas en el Dashboard.",
                        color = RefinedMuted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(24.dp)
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Solicitar ${dto.packageData.name}",
                        color = RefinedText,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Escanea con tu teléfono para enviarnos la solicitud por WhatsApp.",
                        color = RefinedMuted,
                        fontSize = 14.sp
                    )
                    // The public code is printed next to the QR, so the request can be named
                    // without scanning it.
                    Text(
                        "Código: ${dto.publicCode}",
                        color = RefinedCyan,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("package-request-public-code")
                    )
                    // Not focusable and has no click handler; it only labels the confirm key,
                    // which the root key handler turns into an Activate intent.
                    Text(
                        "OK",
                        modifier = Modifier
                            .background(Color(0x8A174652), RoundedCornerShape(8.dp))
                            .border(1.dp, RefinedCyan, RoundedCornerShape(8.dp))
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                        color = RefinedText,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * Only the first variant is shown, e.g. price 199, currency MXN, 30 days gives "199 MXN / 30
 * días"; with no variants the text asks to check availability.
 */
private fun refinedVariantLabel(offer: PackageDto): String = offer.variants.firstOrNull()?.let {
    "${it.price} ${it.currency} / ${it.durationDays} días"
} ?: "Consulta disponibilidad"

@Composable
private fun RefinedPlayerControls(
    controller: TvAppController,
    modifier: Modifier,
) {
    Row(
        modifier = modifier
            .padding(bottom = 18.dp)
            .background(Color(0x85081726), RoundedCornerShape(12.dp))
            .padding(horizontal = 7.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The control order follows playerControlSpecs, and playerControlIndex points into that
        // same order.
        playerControlSpecs.forEachIndexed { index, spec ->
            // The fourth control is highlighted when the selected channel is a favorite.
            val isFavorite = index == 3 && controller.favorites.contains(controller.selectedChannel?.id)
            // A control is focused only while the PLAYER zone is active and its index matches
            // playerControlIndex.
            val isFocused = controller.navigation.zone == FocusZone.PLAYER &&
                controller.playerControlIndex == index
            // Size, description and test tag are the same for all controls; only the border and
            // fill change with focus.
            Surface(
                modifier = Modifier
                    .size(43.dp)
                    .semantics { contentDescription = spec.contentDescription }
                    .then(
                        if (isFocused) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(8.dp))
                        else Modifier,
                    )
                    .testTag("player-control-$index"),
                shape = RoundedCornerShape(8.dp),
                color = if (isFocused) Color(0x8A174652) else Color.Transparent,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        // The second control shows the current mute state.
                        text = if (index == 1) MutePresentationPolicy.icon(controller.player.isMuted) else spec.icon,
                        color = if (isFavorite) RefinedGold else RefinedText,
                        fontSize = 18.sp,
                    )
                }
            }
        }
    }
}

@Composable
internal fun RefinedSelection(
    text: String,
    selected: Boolean,
    active: Boolean,
    fontSize: Int,
    modifier: Modifier,
) {
    // Same focus styling as the other rows: a cyan border and fill when selected, a lighter fill
    // when only active, and no fill otherwise.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (selected) Modifier.border(TvVisualTokens.FOCUS_BORDER_DP.dp, RefinedCyan, RoundedCornerShape(7.dp))
                else Modifier,
            ),
        shape = RoundedCornerShape(7.dp),
        color = when {
            selected -> Color(0x8A174652)
            active -> Color(0x60172D43)
            else -> Color.Transparent
        },
    ) {
        // The text is muted unless the row is selected or active, bold only when selected, and
        // kept to one ellipsized line.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
            color = if (selected || active) RefinedText else RefinedMuted,
            fontSize = fontSize.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun RefinedMetric(label: String, value: Int) {
    // A fixed 118 dp width keeps the four metrics equal in size whatever their values.
    Column(
        modifier = Modifier
            .width(118.dp)
            .background(Color(0x6B102133), RoundedCornerShape(9.dp))
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value.toString(),
            color = RefinedCyan,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            color = RefinedMuted,
            fontSize = 10.sp
        )
    }
}

@Composable
private fun RefinedEmpty(text: String) {
    // A fixed 125 dp height for the empty panel.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(125.dp)
            .background(Color(0x66102133), RoundedCornerShape(11.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = RefinedMuted,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun RefinedStatus(
    text: String,
    loading: Boolean = false,
    action: String? = null
) {
    // Content is centered in both directions over the full screen.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The spinner appears only for the loading state; the spacer below keeps the text at the
        // same offset either way.
        if (loading) {
            CircularProgressIndicator(color = RefinedCyan, strokeWidth = 3.dp)
        }
        Spacer(Modifier.height(13.dp))
        Text(
            text = text,
            color = RefinedText,
            fontSize = 16.sp
        )
        // The action hint is shown only when one is given, e.g. for the error and empty states.
        if (action != null) {
            Text(
                text = action,
                color = RefinedCyan,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 7.dp)
            )
        }
    }
}

@Composable
private fun RefinedMessage(
    message: String,
    modifier: Modifier
) {
    // Fixed 560 dp width; the caller places the box at the top center.
    Box(
        modifier
            .padding(top = 12.dp)
            .width(560.dp)
            .background(Color(0xD91A2A3D), RoundedCornerShape(8.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // Long messages are cut to two lines with an ellipsis.
        Text(
            message,
            modifier = Modifier.align(Alignment.Center),
            color = RefinedText,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// Setters for the index states held by the home and search screens.
private fun setRefinedHomeIndex(indexState: MutableIntState, value: Int) {
    indexState.intValue = value
}

private fun setRefinedSearchIndex(indexState: MutableIntState, value: Int) {
    indexState.intValue = value
}

private fun readFlagState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Maps remote key events to navigation intents; confirm keys activate on key up,
// or reload when the content failed to load or is empty.
private fun handleRefinedRemoteEvent(
    key: Key,
    type: KeyEventType,
    controller: TvAppController,
): Boolean {
    // Back and Escape are treated as the same key throughout.
    val isBack = key == Key.Back || key == Key.Escape
    // While the keyboard is up, only Back or Escape goes on to be handled here; every other key
    // returns false, so it reaches the focused text field.
    if (controller.navigation.keyboardVisible && !isBack) return false
    // Direction keys and Back act on key-down, so auto-repeated key-downs during a long press each
    // send another intent.
    if (type == KeyEventType.KeyDown) {
        val intent = when {
            key == Key.DirectionUp -> NavIntent.Up
            key == Key.DirectionDown -> NavIntent.Down
            key == Key.DirectionLeft -> NavIntent.Left
            key == Key.DirectionRight -> NavIntent.Right
            key == Key.Back || key == Key.Escape -> NavIntent.Back
            else -> null
        }
        if (intent != null) {
            controller.onIntent(intent)
            return true
        }
        // A confirm key-down is consumed with no action, so activation happens once, on key-up.
        if (isConfirmKey(key)) return true
    }
    // On confirm key-up, an ERROR or EMPTY load is retried instead of sending Activate, matching
    // the OK hints of the status screens.
    if (type == KeyEventType.KeyUp && isConfirmKey(key)) {
        if (controller.loadState == UiLoadState.ERROR || controller.loadState == UiLoadState.EMPTY) {
            controller.reload()
        } else {
            controller.onIntent(NavIntent.Activate)
        }
        return true
    }
    // All other keys and event types, including the key-up of direction keys and Back, are not
    // consumed.
    return false
}

@Composable
private fun RefinedChannels(
    controller: TvAppController,
    modifier: Modifier,
) {
    val channels = controller.visibleChannels
    val navigation = controller.navigation
    val state = rememberLazyListState()

    // One row step of 60 dp in pixels, used to turn row deltas into scroll distance for this list.
    val rowStepPx = with(LocalDensity.current) {
        60.dp.toPx()
    }
    // Re-runs when the selected channel changes or the list size changes, and a stale index is
    // clamped into range.
    LaunchedEffect(navigation.secondaryIndex, channels.size) {
        if (channels.isNotEmpty()) {
            keepLogicalSelectionVisible(
                listState = state,
                selectedIndex = navigation.secondaryIndex.coerceIn(0, channels.lastIndex),
                rowStepPx = rowStepPx
            )
        }
    }

    Column(
        modifier = modifier
            .background(RefinedPanel.copy(alpha = TvVisualTokens.SECONDARY_PANEL_ALPHA))
            .padding(horizontal = 10.dp, vertical = 14.dp)
    ) {
        // A non-blank query on the search entry shows that query in the title; every other entry
        // shows its own label.
        Text(
            text = if (controller.activePrimary.kind == PrimaryKind.SEARCH && controller.searchQuery.isNotBlank()) "Buscar: ${controller.searchQuery}" else controller.activePrimary.label,
            color = RefinedText,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        // The count reflects the channels shown, which are the filtered visibleChannels.
        Text(
            "${channels.size} canales",
            color = RefinedMuted,
            fontSize = 10.sp
        )
        Spacer(Modifier.height(8.dp))

        // An empty list shows a no-results line instead of the lazy list, so the scroll effect
        // above never runs on an empty list.
        if (channels.isEmpty()) {
            Text("Sin resultados", color = RefinedMuted, fontSize = 12.sp)
        } else {
            LazyColumn(
                state = state,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The key lambda yields channel.id, and RefinedChannelsItem returns a lambda
                // called with the item scope and the row index.
                items(channels.size, key = RefinedChannelsKey({ _, channel -> channel.id }, channels), contentType = RefinedChannelsContentType(channels)) {
                    RefinedChannelsItem(channels, navigation, controller)(this, it)
                }
            }
        }
    }
}
