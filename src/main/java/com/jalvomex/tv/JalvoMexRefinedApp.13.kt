package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedGold = Color(0xFFFFC950)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

/**
 * Only the first variant is priced here. For example, price 9.99, currency USD and 30 days give
 * "9.99 USD / 30 días". An empty variant list shows the availability prompt instead.
 */
private fun refinedVariantLabel(offer: PackageDto): String = offer.variants.firstOrNull()?.let {
    "${it.price} ${it.currency} / ${it.durationDays} días"
} ?: "Consulta disponibilidad"

@Composable
private fun RefinedPlayerControls(
    controller: TvAppController,
    modifier: Modifier,
) {
    // The bottom padding comes before the background, so it leaves a transparent gap below the
    // panel. The later padding sits inside the tinted area.
    Row(
        modifier = modifier
            .padding(bottom = 18.dp)
            .background(Color(0x85081726), RoundedCornerShape(12.dp))
            .padding(horizontal = 7.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Controls are matched to special behaviour by position, so reordering playerControlSpecs
        // moves the mute icon and the favorite highlight to other controls.
        playerControlSpecs.forEachIndexed { index, spec ->
            // The fourth control is highlighted when the selected channel is a favorite.
            val isFavorite = index == 3 && controller.favorites.contains(controller.selectedChannel?.id)
            // The ring needs both conditions, so a remembered playerControlIndex shows no focus
            // while the player zone is not focused.
            val isFocused = controller.navigation.zone == FocusZone.PLAYER &&
                controller.playerControlIndex == index
            Surface(
                modifier = Modifier
                    .size(43.dp)
                    .semantics { contentDescription = spec.contentDescription }
                    .then(
                        if (isFocused) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(8.dp))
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
private fun RefinedSelection(
    text: String,
    selected: Boolean,
    active: Boolean,
    fontSize: Int,
    modifier: Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (selected) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(7.dp))
                else Modifier,
            ),
        shape = RoundedCornerShape(7.dp),
        color = when {
            selected -> Color(0x8A174652)
            active -> Color(0x60172D43)
            else -> Color.Transparent
        },
    ) {
        // Labels stay on a single line and ellipsize rather than grow the row height.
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
