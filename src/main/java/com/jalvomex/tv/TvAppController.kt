/*
 * Holds the state of a TV app's screens and drives it. It loads the catalog, turns remote-key
 * intents into navigation changes, and authorizes, plays or refuses channels. Each public field is
 * Compose state that the UI reads, and only this class assigns it, often from coroutines launched
 * on the injected scope. Key presses enter through onIntent. It first deals with an open package
 * request and the player control row, then hands the rest to TvNavigationReducer and acts on the
 * activation flags it returns. Player callbacks set in init feed playback outcomes back into the
 * selected channel, the info banner and transient messages. Revision counters let delayed callers
 * clear a message or banner only if nothing newer has replaced it.
 */
package com.jalvomex.tv

import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The constructor registers the player callbacks, starts collecting stored favorites and launches
 * the first catalog load, so the scope must already accept coroutines when the controller is
 * created.
 */
class TvAppController(
    private val repository: TvCatalogRepository,
    private val playback: PlaybackGateway,
    private val packageRequests: PackageRequestGateway,
    private val store: TvLocalStore,
    val player: TvPlayerController,
    private val scope: CoroutineScope,
) {
    /**
     * One reducer instance serves both onIntent and the fullscreen player control, so both paths
     * compute navigation the same way.
     */
    private val navigationReducer = TvNavigationReducer()

    var navigation by mutableStateOf(NavigationState())
        private set

    var loadState by mutableStateOf(UiLoadState.LOADING)
        private set

    /**
     * Stays null until the first successful load; later only its entitlements are replaced, by
     * refreshEntitlements.
     */
    var snapshot by mutableStateOf<CatalogSnapshot?>(null)
        private set

    var message by mutableStateOf<String?>(null)
        private set

    var transientMessage by mutableStateOf<TransientMessage?>(null)
        private set

    /**
     * While this is non-null, onIntent swallows every key except Back and Activate, which close
     * it.
     */
    var packageRequest by mutableStateOf<PackageRequestDto?>(null)
        private set

    /**
     * Guards requestPackage against starting a second create call while one is in flight.
     */
    var packageRequestLoading by mutableStateOf(false)
        private set

    var selectedChannel by mutableStateOf<ChannelDto?>(null)
        private set

    var playbackLoading by mutableStateOf(false)
        private set

    /**
     * Mirrors the store's favorites flow, and is also assigned directly from toggleFavorite's
     * return value.
     */
    var favorites by mutableStateOf<Set<String>>(emptySet())
        private set

    var activePrimary by mutableStateOf(PrimaryOption(PrimaryKind.ALL, "Todos A-Z"))
        private set

    var searchQuery by mutableStateOf("")
        private set

    var interactionRevision by mutableIntStateOf(0)
        private set

    /**
     * Bumped by every showChannelInfo call, so expireAttemptedChannelInfo ignores a timer started
     * for an older banner.
     */
    var channelInfoRevision by mutableIntStateOf(0)
        private set

    var channelInfoChannel by mutableStateOf<ChannelDto?>(null)
        private set

    var channelInfoKind by mutableStateOf(ChannelInfoKind.PLAYING)
        private set

    var packagesActionAvailable by mutableStateOf(false)
        private set

    var packagesActionFocused by mutableStateOf(false)
        private set

    /**
     * Position in playerControlSpecs, kept between 0 and lastIndex by onIntent.
     * activatePlayerControl maps 0 previous, 1 mute, 2 fullscreen, 3 favorite, 4 next, so the
     * default 2 is fullscreen.
     */
    var playerControlIndex by mutableIntStateOf(2)
        private set

    /**
     * Index into the full snapshot channel list, not into visibleChannels; -1 means no position
     * yet.
     */
    var zapCursorIndex by mutableIntStateOf(-1)
        private set

    private var transientMessageRevision by mutableIntStateOf(0)

    init {
        // The player reports only a channel id, which is resolved against the current snapshot. If
        // the id is absent, only the loading flag is cleared.
        player.onPlaybackReady = { channelId ->
            scope.launch {
                snapshot?.channels?.firstOrNull { it.id == channelId }?.let { channel ->
                    val alreadyAttempted = selectedChannel?.id == channelId &&
                        ChannelInfoPolicy.isAttempt(channelInfoKind)
                    selectedChannel = channel
                    zapCursorIndex = snapshot?.channels.orEmpty().indexOfFirst { it.id == channelId }
                    if (!alreadyAttempted) showChannelInfo(channel, ChannelInfoKind.PLAYING)
                }
                playbackLoading = false
            }
        }
        // Failure is reported both as a banner (when the channel is known) and as a warning
        // message.
        player.onPlaybackFailure = { channelId ->
            scope.launch {
                playbackLoading = false
                snapshot?.channels?.firstOrNull { it.id == channelId }?.let { channel ->
                    showChannelInfo(channel, ChannelInfoKind.UNAVAILABLE_ATTEMPT)
                }
                showTransient("Señal no disponible", TransientMessageKind.WARNING)
            }
        }
        scope.launch {
            // collectLatest suspends for the scope's lifetime, so it runs in its own coroutine.
            store.favorites.collectLatest { favorites = it }
        }
        // Called last, so the playback callbacks exist before any play can start.
        reload()
    }

    val primaryOptions: List<PrimaryOption>
        get() = buildList {
            add(PrimaryOption(PrimaryKind.SEARCH, "Buscar"))
            add(PrimaryOption(PrimaryKind.FAVORITES, "Favoritos"))
            add(PrimaryOption(PrimaryKind.ALL, "Todos A-Z"))
            add(PrimaryOption(PrimaryKind.COUNTRIES, "Países"))
            if (navigation.countriesExpanded) {
                snapshot?.countries.orEmpty().forEach { add(PrimaryOption(PrimaryKind.COUNTRY, it.name, it.id)) }
            }
            add(PrimaryOption(PrimaryKind.CATEGORIES, "Categorías"))
            if (navigation.categoriesExpanded) {
                snapshot?.categories.orEmpty().forEach { add(PrimaryOption(PrimaryKind.CATEGORY, it.name, it.id)) }
            }
        }

    /**
     * Filters by the active primary kind first. Only the SEARCH kind then applies the text query,
     * so ALL and the group headers show every channel.
     */
    val visibleChannels: List<ChannelDto>
        get() {
            val base = snapshot?.channels.orEmpty().filter { channel ->
                when (activePrimary.kind) {
                    PrimaryKind.FAVORITES -> channel.id in favorites
                    PrimaryKind.COUNTRY -> channel.country.id == activePrimary.id
                    PrimaryKind.CATEGORY -> channel.categories.any { it.id == activePrimary.id }
                    else -> true
                }
            }
            return if (activePrimary.kind == PrimaryKind.SEARCH) {
                SearchFilterPolicy.filter(base, searchQuery)
            } else base
        }

    fun reload() {
        // All state changes run inside the coroutine, so loadState stays unchanged until it
        // starts.
        scope.launch {
            loadState = UiLoadState.LOADING
            message = null
            runCatching {
                val loaded = repository.load()
                snapshot = loaded
                // Order matters: a disabled config reports DISABLED even when the channel list is
                // also empty.
                loadState = when {
                    !loaded.config.enabled -> UiLoadState.DISABLED
                    loaded.channels.isEmpty() -> UiLoadState.EMPTY
                    else -> UiLoadState.READY
                }
                message = null

                // A load warning is shown even when the state is not READY.
                loaded.warning?.let { showTransient(it, TransientMessageKind.WARNING) }
                // return@runCatching leaves only the lambda; it counts as success, so onFailure
                // does not run.
                if (loadState != UiLoadState.READY) return@runCatching
                val plan = DefaultPlaybackPolicy.plan(
                    config = loaded.config,
                    channels = loaded.channels,
                    entitlements = loaded.entitlements,
                    playerHasMedia = player.hasMedia,
                    currentChannelId = selectedChannel?.id,
                )
                // Without authorization the planned channel is only preselected and nothing plays.
                if (!plan.authorize) {
                    plan.channel?.let { selectedChannel = it }
                    return@runCatching
                }
                plan.channel?.let { startChannel ->
                    authorizeAndPlay(startChannel)
                }
            }
                .onFailure {
                    // Catches failures from load or planning; authorizeAndPlay handles its own
                    // playback errors and does not rethrow.
                    loadState = UiLoadState.ERROR
                    message = "No fue posible conectar con tvdemo.example. Revisa Internet e inténtalo de nuevo."
                }
        }
    }

    /**
     * Checked in order: package request dialog, player control row, then the reducer. The function
     * returns false on every path.
     */
    fun onIntent(intent: NavIntent): Boolean {
        interactionRevision += 1
        if (packageRequest != null && (intent == NavIntent.Back || intent == NavIntent.Activate)) {
            closePackageRequest()
            return false
        }
        if (packageRequest != null) return false
        // The control row handles Up, Down, Left, Right and Activate here only while controls are
        // visible and focus is on the player. Other intents fall through to the reducer.
        if (navigation.controlsVisible && navigation.zone == FocusZone.PLAYER) {
            if (packagesActionAvailable && intent == NavIntent.Up) {
                packagesActionFocused = true
                return false
            }
            if (packagesActionFocused && intent == NavIntent.Down) {
                packagesActionFocused = false
                return false
            }
            if (packagesActionFocused && intent == NavIntent.Activate) {
                navigateToPackages()
                return false
            }
            // Left stops at 0 and Right stops at the last control spec; at either edge the intent
            // falls through to the reducer.
            if (intent == NavIntent.Left && playerControlIndex > 0) {
                packagesActionFocused = false
                playerControlIndex -= 1
                return false
            }
            if (intent == NavIntent.Right && playerControlIndex < playerControlSpecs.lastIndex) {
                packagesActionFocused = false
                playerControlIndex += 1
                return false
            }
            if (intent == NavIntent.Activate) {
                activatePlayerControl()
                return false
            }
        }
        // The pre-reduce state is kept because the activated channel and package are read at the
        // cursor positions from before the reducer ran.
        val before = navigation
        val result = navigationReducer.reduce(
            current = before,
            intent = intent,
            primaryCount = primaryOptions.size,
            secondaryCount = visibleChannels.size,
            packageCount = snapshot?.packages.orEmpty().size,
        )
        navigation = result.state
        // Only the transition into fullscreen refreshes the banner, not every intent while already
        // fullscreen.
        if (!before.fullscreen && navigation.fullscreen) selectedChannel?.let { showChannelInfo(it, ChannelInfoKind.PLAYING) }

        if (result.primaryActivated) activatePrimary()
        // visibleChannels is read after the reducer but with the old index. getOrNull drops an
        // index past the end of the list.
        if (result.activateSecondary) visibleChannels.getOrNull(before.secondaryIndex)?.let {
            openChannel(it, isZapping = false)
        }
        if (result.activatePackage) {
            snapshot?.packages.orEmpty().getOrNull(before.packageIndex)?.let(::requestPackage)
        }
        return false
    }

    fun hideTvMenu() {
        // Does nothing outside the TV destination, in fullscreen or while the on-screen keyboard
        // is shown.
        if (navigation.destination != TvDestination.TV || navigation.fullscreen || navigation.keyboardVisible) return
        navigation = navigation.copy(
            zone = FocusZone.PLAYER,
            menuVisible = false,
            primaryVisible = false,
            packagesVisible = false,
            controlsVisible = false,
            secondaryVisible = false,
            infoVisible = false,
        )
    }

    /**
     * The filtered list changes with the query, so the cursor returns to the first result.
     */
    fun updateSearchQuery(value: String) {
        searchQuery = value
        navigation = navigation.copy(secondaryIndex = 0, secondaryVisible = true)
        interactionRevision++
    }

    fun finishSearchInput() {
        // With no results, focus goes to the primary menu instead of an empty channel list.
        navigation = navigation.copy(
            zone = if (visibleChannels.isEmpty()) FocusZone.PRIMARY else FocusZone.SECONDARY,
            keyboardVisible = false,
            imeVisible = false,
        )
        interactionRevision++
    }

    fun setSearchInputFocused(focused: Boolean) {
        if (navigation.searchInputFocused != focused) {
            navigation = navigation.copy(searchInputFocused = focused)
        }
    }

    fun setImeVisible(visible: Boolean) {
        if (navigation.imeVisible == visible) return
        // When the IME goes from shown to hidden while the keyboard flag is set, the keyboard is
        // closed too. Showing the IME never changes keyboardVisible.
        val hidingKeyboard = navigation.imeVisible && !visible && navigation.keyboardVisible
        navigation = navigation.copy(
            imeVisible = visible,
            keyboardVisible = if (hidingKeyboard) false else navigation.keyboardVisible,
        )
    }

    fun dismissTransientMessage(revision: Int) {
        // A late timer for an older message has a stale revision and leaves a newer message in
        // place.
        if (transientMessage?.revision == revision) transientMessage = null
    }

    fun expireAttemptedChannelInfo(revision: Int) {
        if (
            channelInfoRevision == revision &&
            ChannelInfoPolicy.isAttempt(channelInfoKind)
        ) {
            // An expired attempt banner falls back to the selected channel's playing banner. With
            // no selected channel, the banner and its packages action are cleared.
            selectedChannel?.let { showChannelInfo(it, ChannelInfoKind.PLAYING) } ?: run {
                channelInfoChannel = null
                packagesActionAvailable = false
                packagesActionFocused = false
            }
        }
    }

    fun closePackageRequest() {
        packageRequest = null
        // Entitlements are refreshed in the background after the dialog closes.
        scope.launch { refreshEntitlements() }
    }

    fun clearMessage() { message = null }

    fun toggleCurrentFavorite() {
        val channel = selectedChannel ?: return
        scope.launch {
            // The message uses the set returned by the store, so it reflects the stored result of
            // the toggle.
            favorites = store.toggleFavorite(channel.id)
            showTransient(
                if (channel.id in favorites) "Favorito añadido" else "Favorito eliminado",
                TransientMessageKind.CONFIRMATION,
            )
        }
    }

    private fun activatePrimary() {
        // Uses the current primaryIndex against the list as built right now, expansion included.
        val option = primaryOptions.getOrNull(navigation.primaryIndex) ?: return
        when (option.kind) {
            // Only one group stays expanded: opening countries collapses categories.
            PrimaryKind.COUNTRIES -> navigation = navigation.copy(
                countriesExpanded = !navigation.countriesExpanded,
                categoriesExpanded = false,
                zone = FocusZone.PRIMARY,
                // Expansion is hierarchy navigation, not channel selection. It must not
                // switch the player from categories to the channel/search panel.
                secondaryVisible = false,
            )

            PrimaryKind.CATEGORIES -> {
                navigation = navigation.copy(
                    categoriesExpanded = !navigation.categoriesExpanded,
                    countriesExpanded = false,
                    zone = FocusZone.PRIMARY,
                    // Keep exploring the taxonomy until the user explicitly chooses a leaf filter.
                    secondaryVisible = false,
                )
                // Folding the countries above moves Categorías up; the cursor stays on it.
                navigation = navigation.copy(primaryIndex = primaryOptions.indexOf(option))
            }

            PrimaryKind.SEARCH -> {
                // Reselecting the active option keeps the channel cursor; choosing a different one
                // resets it to 0.
                val preserveCursor = activePrimary == option
                activePrimary = option
                // Search keeps focus on the primary menu and bumps imeRequestRevision to ask for
                // the input method again.
                navigation = navigation.copy(
                    secondaryIndex = if (preserveCursor) navigation.secondaryIndex else 0,
                    zone = FocusZone.PRIMARY,
                    secondaryVisible = true,
                    controlsVisible = true,
                    infoVisible = false,
                    searchMode = true,
                    keyboardVisible = true,
                    imeRequestRevision = navigation.imeRequestRevision + 1,
                )
                message = null
            }

            else -> {
                // Covers ALL, FAVORITES, COUNTRY and CATEGORY. activePrimary is set first, so the
                // emptiness check below sees the new filter. Example: an empty favorites set
                // leaves focus on PRIMARY.
                val preserveCursor = activePrimary == option
                activePrimary = option
                navigation = navigation.copy(
                    secondaryIndex = if (preserveCursor) navigation.secondaryIndex else 0,
                    zone = if (visibleChannels.isEmpty()) {
                        FocusZone.PRIMARY
                    } else {
                        FocusZone.SECONDARY
                    },
                    controlsVisible = true,
                    secondaryVisible = true,
                    infoVisible = false,
                    searchMode = false,
                    keyboardVisible = false,
                    searchInputFocused = false,
                    imeVisible = false,
                )
                message = null
            }
        }
    }

    private fun openChannel(channel: ChannelDto, isZapping: Boolean) {
        val currentSnapshot = snapshot ?: return
        val channelIndex = currentSnapshot.channels.indexOfFirst { it.id == channel.id }
        // The zap cursor moves even when the channel is then refused, so the next zap continues
        // from here.
        if (channelIndex >= 0) zapCursorIndex = channelIndex
        packagesActionFocused = false
        // Liveness is checked before entitlement, so an offline premium channel reports no signal
        // rather than premium.
        if (!channel.isLive) {
            showChannelInfo(channel, ChannelInfoKind.UNAVAILABLE_ATTEMPT)
            showTransient("Señal no disponible", TransientMessageKind.WARNING)
            return
        }
        if (!channel.canPlay(currentSnapshot.entitlements)) {
            showChannelInfo(channel, ChannelInfoKind.PREMIUM_ATTEMPT)
            showTransient("Canal Premium", TransientMessageKind.WARNING)
            // Only a direct selection leaves for the packages screen; zapping onto a premium
            // channel keeps the player in place.
            if (!isZapping) navigateToPackages()
            return
        }
        packagesActionAvailable = false
        scope.launch { authorizeAndPlay(channel, isZapping) }
    }

    private suspend fun authorizeAndPlay(channel: ChannelDto, isZapping: Boolean = false) {
        // On success the flag is cleared by the player's ready or failure callback, not here.
        playbackLoading = true
        message = null
        runCatching { player.play(playback.authorize(channel.id)) }
            .onFailure { throwable ->
                playbackLoading = false
                // Stays null for failures that are not HTTP errors, and that null is passed to
                // PlaybackErrorPolicy as the status.
                val status = (throwable as? HttpException)?.code()
                // While zapping, the failure is shown as a banner with a generic no-signal warning
                // instead of the policy message.
                if (isZapping) {
                    showChannelInfo(channel, ChannelInfoKind.UNAVAILABLE_ATTEMPT)
                    showTransient("Señal no disponible", TransientMessageKind.WARNING)
                } else {
                    showTransient(
                        PlaybackErrorPolicy.message(status),
                        if (status == 503) {
                            TransientMessageKind.WARNING
                        } else {
                            TransientMessageKind.ERROR
                        },
                    )
                }
                // Focus returns to the channel list so the user can pick another channel right
                // away.
                if (navigation.destination == TvDestination.TV && navigation.secondaryVisible) {
                    navigation = navigation.copy(zone = FocusZone.SECONDARY)
                }
            }
    }

    private fun activatePlayerControl() {
        when (playerControlIndex) {
            0 -> moveChannel(-1)
            1 -> {
                player.toggleMute()
                showTransient(
                    if (player.isMuted) "Audio silenciado" else "Audio activado",
                    TransientMessageKind.CONFIRMATION,
                )
            }
            2 -> {
                // Fullscreen goes through the reducer like a key intent, but its activation flags
                // are ignored here.
                navigation = navigationReducer.reduce(
                    current = navigation,
                    intent = NavIntent.ToggleFullscreen,
                    primaryCount = primaryOptions.size,
                    secondaryCount = visibleChannels.size,
                    packageCount = snapshot?.packages.orEmpty().size,
                ).state
                // Refreshed after each toggle, whether entering or leaving fullscreen.
                selectedChannel?.let { showChannelInfo(it, ChannelInfoKind.PLAYING) }
            }
            3 -> toggleCurrentFavorite()
            4 -> moveChannel(1)
        }
    }

    private fun navigateToPackages() {
        packagesActionAvailable = false
        packagesActionFocused = false
        // previousDestination records where the user came from before switching to the packages
        // screen.
        navigation = navigation.copy(
            destination = TvDestination.PACKAGES,
            previousDestination = navigation.destination,
            fullscreen = false,
            zone = FocusZone.PACKAGES,
            packagesVisible = true,
            controlsVisible = false,
            secondaryVisible = false,
            infoVisible = false,
            keyboardVisible = false,
            searchInputFocused = false,
            imeVisible = false,
        )
    }

    @VisibleForTesting
    internal fun showChannelInfo(channel: ChannelDto, kind: ChannelInfoKind) {
        channelInfoChannel = channel
        channelInfoKind = kind
        // Whether the packages action is offered depends only on the banner kind; its focus always
        // resets.
        packagesActionAvailable = ChannelInfoPolicy.showPackagesAction(kind)
        packagesActionFocused = false
        channelInfoRevision += 1
    }

    private fun moveChannel(delta: Int) {
        val channels = snapshot?.channels.orEmpty()
        if (channels.isEmpty()) return
        // Yields -1 when nothing is selected; ZapCursorPolicy receives both indexes and the list
        // size and returns -1 when there is nowhere to move.
        val selectedIndex = channels.indexOfFirst { it.id == selectedChannel?.id }
        val nextIndex = ZapCursorPolicy.nextIndex(zapCursorIndex, selectedIndex, delta, channels.size)
        if (nextIndex >= 0) openChannel(channels[nextIndex], isZapping = true)
    }

    private fun requestPackage(item: PackageDto) {
        // Only the first variant is requested; a package without variants just shows a warning.
        val variant = item.variants.firstOrNull() ?: run {
            showTransient("Este paquete no tiene un plan disponible", TransientMessageKind.WARNING)
            return
        }
        // The check runs before launch, but the flag is set inside the coroutine.
        if (packageRequestLoading) return
        scope.launch {
            packageRequestLoading = true
            runCatching {
                // A fresh random UUID string is sent with each create call.
                packageRequests.create(variant.id, UUID.randomUUID().toString())
            }
                .onSuccess {
                    packageRequest = it
                    showTransient(
                        if (it.reused) "Solicitud pendiente recuperada" else "Solicitud creada",
                        TransientMessageKind.CONFIRMATION,
                    )
                }
                .onFailure {
                    showTransient(
                        "No fue posible crear la solicitud. Inténtalo de nuevo.",
                        TransientMessageKind.ERROR,
                    )
                }
            // Reset after either outcome, since runCatching keeps failures inside the coroutine.
            packageRequestLoading = false
        }
    }

    private suspend fun refreshEntitlements() {
        // Failures are ignored, and a null snapshot stays null.
        runCatching { repository.refreshEntitlements() }
            .onSuccess { entitlements ->
                snapshot = snapshot?.copy(entitlements = entitlements)
            }
    }

    private fun showTransient(text: String, kind: TransientMessageKind) {
        // Each message gets a new revision even if its text repeats, so dismissTransientMessage
        // can tell them apart.
        transientMessageRevision += 1
        transientMessage = TransientMessage(text, kind, transientMessageRevision)
    }
}
