package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

private val Cyan = Color(0xFF00D8E6)
private val Purple = Color(0xFF7657FF)
private val SecondaryText = Color(0xFFB8C4D9)

/**
 * The testTag "channel-<id>" lets UI tests find a card by channel id.
 */
@Composable
private fun ChannelCard(dto: ChannelDto, selected: Boolean, favorite: Boolean, playing: Boolean) = Row(
    Modifier.fillMaxWidth().background(if (selected) Color(0xFF184A59) else Color(0xB3142638), RoundedCornerShape(9.dp)).then(if (selected) Modifier.border(2.dp, Cyan, RoundedCornerShape(9.dp)) else Modifier).padding(12.dp).testTag("channel-${dto.id}"),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Box(Modifier.width(48.dp).height(38.dp).background(Color(0xFF21384A), RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
        AsyncImage(model = dto.logoUrl, contentDescription = null, modifier = Modifier.fillMaxSize())
    }
    // weight(1f) gives the text all width left after the logo and badges, so long names ellipsize
    // instead of pushing ♥ and ▶ off the row.
    Column(Modifier.weight(1f)) {
        Text(dto.name, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
        // The takeIf drops accessType "FREE", so a free channel shows only the country name. Any
        // other type is joined after it with " · ", and "PREMIUM" turns the whole line purple.
        Text(listOfNotNull(dto.country.name, dto.accessType.takeIf { it != "FREE" }).joinToString(" · "), color = if (dto.accessType == "PREMIUM") Purple else SecondaryText, fontSize = 12.sp)
    }
    if (favorite) Text("♥", color = Cyan)
    if (playing) Text("▶", color = Cyan)
}
