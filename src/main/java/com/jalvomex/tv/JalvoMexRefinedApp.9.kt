package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedGold = Color(0xFFFFC94D)
private val RefinedText = Color(0xFFEAF4F7)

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
        RefinedChannelLogo(dto, Modifier.size(34.dp))
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            Text(dto.name, color = RefinedText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // Gold marks an unavailable-channel attempt; every other kind uses cyan.
            Text(
                text = ChannelInfoPolicy.metadata(kind),
                color = if (kind == ChannelInfoKind.UNAVAILABLE_ATTEMPT) RefinedGold else RefinedCyan,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
            // Text is not focusable here; the caller tracks focus and passes packagesActionFocused
            // to draw the highlight.
            if (showPackagesAction) {
                // UI tests find this action by its test tag, so the tag text must stay unchanged.
                Text(
                    text = "Ver paquetes",
                    modifier = Modifier
                        .then(
                            if (packagesActionFocused) {
                                // Border comes before background in the chain, so it is drawn over
                                // the filled shape and stays visible. It does not change layout
                                // size, so focusing does not shift the row.
                                Modifier.border(1.dp, RefinedCyan, RoundedCornerShape(6.dp))
                            } else {
                                Modifier
                            },
                        )
                        .background(Color(0x8A174652.toInt()), RoundedCornerShape(6.dp))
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
