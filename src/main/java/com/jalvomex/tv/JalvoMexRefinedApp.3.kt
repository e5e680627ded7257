package com.jalvomex.tv

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

@Composable
fun JalvoMexRefinedApp(
    sessionRepository: SessionRepository,
    modifier: Modifier = Modifier,
) {
    // Until the repository emits, the role is null, so the login screen shows briefly even when a
    // session is about to be restored.
    val session by sessionRepository.session.collectAsState(initial = null)
    // Keyed on Unit, this runs once each time this composable enters composition, not on every
    // session change.
    LaunchedEffect(Unit) { sessionRepository.restoreSession() }

    // GUEST and TV_PROFILE share the same home. A null or any other role falls through to login.
    when (session?.role) {
        UserRole.GUEST -> RefinedHome(
            sessionRepository = sessionRepository,
            modifier = modifier.fillMaxSize(),
        )
        UserRole.TV_PROFILE -> RefinedHome(
            sessionRepository = sessionRepository,
            modifier = modifier.fillMaxSize(),
        )
        // The admin tree gets only the modifier, not the session repository.
        UserRole.ORGANIZATION_ADMIN -> JalvoMexRootApp(modifier.fillMaxSize())
        else -> TvLoginScreen(
            sessionRepository = sessionRepository,
            modifier = modifier.fillMaxSize(),
        )
    }
}

@Composable
private fun RefinedHome(
    sessionRepository: SessionRepository,
    modifier: Modifier = Modifier,
) {
    val uiState = rememberJalvoMexHomeState()

    // This runs once per entry into composition. Leaving and returning to the home triggers
    // another load.
    LaunchedEffect(Unit) {
        uiState.loadHome()
    }

    JalvoMexRefinedHomeScreen(
        uiState = uiState,
        onLogout = { uiState.logout() },
        modifier = modifier,
    )
}

@Composable
internal fun JalvoMexRefinedHomeScreen(
    uiState: JalvoMexHomeUiState,
    modifier: Modifier = Modifier,
    onLogout: () -> Unit = {},
) {
    // This is kept here rather than inside RefinedRailBlock because the rail block leaves
    // composition whenever the carousel is not Ready. The chosen rail then survives a reload.
    var focusedRail by remember { mutableIntStateOf(0) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0A0D13))
            .padding(start = 28.dp, top = 18.dp, end = 28.dp, bottom = 20.dp)
            .testTag("latingo-home-candidate"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        RefinedHeader(uiState = uiState, onLogout = onLogout)
        val carousel = when {
            // Loading is checked first, so a stale error or channel list is never shown while a
            // load is running.
            uiState.isLoading -> RefinedCarouselState.Loading
            // An error message without a live-channel error shows the empty text, not the error
            // block. Because this branch comes before the channel check, any error hides channels
            // even when the list is non-empty.
            uiState.errorMessage != null -> uiState.liveChannelsError?.let { RefinedCarouselState.Error(it) } ?: RefinedCarouselState.Empty
            uiState.liveChannels.isNotEmpty() -> RefinedCarouselState.Ready(uiState.liveChannels)
            else -> RefinedCarouselState.Empty
        }
        when (carousel) {
            RefinedCarouselState.Loading -> Text("Cargando guía...", color = Color(0xFFB0B8C4))
            is RefinedCarouselState.Error -> Column(
                modifier = Modifier.testTag("refined-carousel-error")
            ) {
                Text(carousel.message, color = Color(0xFFB0B8C4))
                // The explicit focusable lets the D-pad reach logout when the error block is the
                // only content.
                Button(onClick = onLogout, modifier = Modifier.focusable()) { Text("Cerrar sesión") }
            }
            RefinedCarouselState.Empty -> Text("No hay canales disponibles en este dispositivo.", color = Color(0xFFB0B8C4), modifier = Modifier.testTag("refined-carousel-empty"))
            is RefinedCarouselState.Ready -> RefinedRailBlock(
                carousel = carousel,
                uiState = uiState,
                focusedRail = focusedRail,
                onFocusedRailChange = { focusedRail = it },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun RefinedLocalBanner(
    asset: LocalBannerAsset,
    alpha: Float,
) {
    // The local asset's content description doubles as the visible title.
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
        AsyncImage(
            model = resolveMediaUrl(banner.tvImage(), "https://api.media-host.example/api/v1/"),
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
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(286.dp)
            .alpha(alpha)
            .background(Color(0xFF10293B), RoundedCornerShape(13.dp))
            .testTag("home-banner-refined"),
    ) {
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
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(28.dp)
                .fillMaxWidth(0.48f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(title, color = RefinedText, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            // Only null drops the subtitle. An empty string still adds a row and its spacing.
            if (subtitle != null) {
                Text(subtitle, color = RefinedMuted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun RefinedHeader(
    uiState: JalvoMexHomeUiState,
    onLogout: () -> Unit,
) {
    // Keyed on the profile name, so the flag resets to false whenever the name changes.
    var logoutFocused by remember(uiState.profileFirstName) { mutableStateOf(false) }
    Column(
        modifier = Modifier.testTag("refined-header"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(color = RefinedText, fontWeight = FontWeight.Bold)) { append("Latin") }
                    withStyle(SpanStyle(color = RefinedGold, fontWeight = FontWeight.Bold)) { append("GO") }
                },
                fontSize = 18.sp,
                letterSpacing = 4.sp,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RefinedHeaderAction("⌕", "Buscar")
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    // The focus flag drives both this icon's gold highlight and the caption colour
                    // below.
                    RefinedHeaderAction("↪", "Cerrar sesión", logoutFocused, onLogout, Modifier.focusable(true).onFocusChanged { logoutFocused = it.isFocused }.testTag("home-logout-button"))
                    Text("Salir", color = if (logoutFocused) Color.White else RefinedMuted, fontSize = 9.sp)
                }
                // A null first name falls back to a fixed placeholder, so the avatar always gets
                // some letter.
                RefinedProfile(uiState.profileFirstName ?: "Dana")
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only index 0, the TV tab, is ever marked selected here.
            listOf(RefinedSection.TV, RefinedSection.MOVIES, RefinedSection.SERIES, RefinedSection.FAVORITES).forEachIndexed { index, section ->
                RefinedSectionTab(section, index == 0)
            }
            Spacer(Modifier.width(16.dp))
            LocationAction("⌖")
            Spacer(Modifier.width(8.dp))
            Text("Zaragoza ▾", color = RefinedSoft, fontSize = 12.sp)
        }
    }
}

@Composable
private fun RefinedHeaderAction(
    symbol: String,
    description: String,
    focused: Boolean = false,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(36.dp)
            .background(if (focused) RefinedGold else Color.Transparent, RoundedCornerShape(8.dp))
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        Text(symbol, color = if (focused) Color.Black else RefinedText, fontSize = 18.sp)
    }
}

@Composable
private fun RefinedProfile(name: String) {
    Box(
        modifier = Modifier
            .size(38.dp)
            .background(Color(0xFF2B3038), CircleShape)
            .border(1.dp, Color(0xFF5A626B), CircleShape)
            .semantics { contentDescription = "Perfil seguro de $name" },
        contentAlignment = Alignment.Center,
    ) {
        // take(1) on an empty name yields an empty string, so the circle shows no letter instead
        // of failing.
        Text(name.take(1).uppercase(), color = RefinedText, fontWeight = FontWeight.Bold, fontSize = 12.sp)
    }
}

@Composable
private fun RefinedSectionTab(
    section: RefinedSection,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.testTag("refined-section-${section.contentDescription}"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(section.symbol, color = if (selected) RefinedGold else RefinedText, fontSize = 17.sp)
        Text(section.label, color = if (selected) RefinedText else RefinedMuted, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
        Box(
            modifier = Modifier
                .width(54.dp)
                .height(3.dp)
                .background(if (selected) RefinedGold else Color.Transparent, RoundedCornerShape(2.dp))
                .testTag("refined-section-tab-${section.label}-${if (selected) "selected" else "normal"}")
        )
    }
}

@Composable
private fun LocationAction(symbol: String) {
    Box(
        modifier = Modifier.size(20.dp).background(Color(0xFF111722), RoundedCornerShape(5.dp)),
        contentAlignment = Alignment.Center,
    ) { Text(symbol, color = RefinedText, fontSize = 10.sp) }
}
