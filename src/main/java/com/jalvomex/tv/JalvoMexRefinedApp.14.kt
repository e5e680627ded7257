package com.jalvomex.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)
private val RefinedCyan = Color(0xFF5BDDE5)

@Composable
private fun RefinedMetric(label: String, value: Int) {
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
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (loading) {
            CircularProgressIndicator(color = RefinedCyan, strokeWidth = 3.dp)
        }
        // The spacer is added even when no spinner is shown, so the message always sits 13dp below
        // whatever precedes it.
        Spacer(Modifier.height(13.dp))
        Text(
            text = text,
            color = RefinedText,
            fontSize = 16.sp
        )
        // The action is drawn as plain text with no click handler, so it only works as a hint.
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
