package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedPurple = Color(0xFF927BFF)
private val RefinedGold = Color(0xFFFFC94D)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

@Composable
fun RefinedChannelCard(
    channel: ChannelDto,
    selected: Boolean,
    favorite: Boolean,
    playing: Boolean,
) {
    val country = countryMarker(channel.country.name, channel.country.code)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(
                if (selected) Color(0x8A174652) else Color(0x54142638),
                RoundedCornerShape(7.dp),
            )
            .then(
                if (selected) Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(7.dp))
                else Modifier,
            )
            .padding(horizontal = 8.dp, vertical = 5.dp)
            .testTag("channel-${channel.id}"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RefinedChannelLogo(
            channel = channel,
            modifier = Modifier.size(36.dp),
        )
        // The weight gives this column whatever width the logo, star and badge leave, so long text
        // ellipsizes instead of pushing them out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = channel.name,
                color = RefinedText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // For country "México", first category "Noticias" and a premium channel this gives
            // "<symbol> México  ·  Noticias  ·  Premium".
            val meta = buildString {
                append(country.symbol)
                append(' ')
                append(channel.country.name)
                // Only the first category is shown; an empty list or a null name leaves out the
                // separator as well.
                channel.categories.firstOrNull()?.name?.let {
                    append("  ·  ")
                    append(it)
                }
                // Exact, case-sensitive match on "PREMIUM"; the colour check below uses the same
                // test, so change both together.
                if (channel.accessType == "PREMIUM") {
                    append("  ·  Premium")
                }
            }
            Text(
                text = meta,
                color = if (channel.accessType == "PREMIUM") RefinedPurple else RefinedMuted,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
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
        Text(
            text = channelInitials(channel.name),
            color = RefinedMuted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
        // Declared after the initials so the image paints over them; with no image drawn, the
        // initials show through.
        AsyncImage(
            model = resolveMediaUrl(channel.logoUrl, "https://api.tvservice.example/api/v1/"),
            contentDescription = "Logo de ${channel.name}",
            modifier = Modifier
                .fillMaxSize()
                .padding(3.dp),
            contentScale = ContentScale.Fit,
        )
    }
}
