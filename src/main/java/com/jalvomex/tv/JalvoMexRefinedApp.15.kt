package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedText = Color(0xFFEAF4F7)

@Composable
private fun RefinedMessage(
    message: String,
    modifier: Modifier
) {
    // The first padding lies outside the background, leaving a 12dp gap above the box; the second
    // lies inside, insetting the text 14dp by 8dp.
    Box(
        modifier
            .padding(top = 12.dp)
            .width(560.dp)
            .background(Color(0xD91A2A3D), RoundedCornerShape(8.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        // Capped at two lines with an ellipsis, so long messages never grow the box taller.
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
