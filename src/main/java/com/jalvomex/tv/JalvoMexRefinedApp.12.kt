package com.jalvomex.tv

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val RefinedCyan = Color(0xFF5BDDE5)
private val RefinedText = Color(0xFFEAF4F7)
private val RefinedMuted = Color(0xFFB8C4D9)

@Composable
private fun RefinedPackageRequestOverlay(dto: PackageRequestDto) {
    // QR for the sales WhatsApp link; null when there is no link or it cannot be encoded.
    val bitmap: Bitmap? = remember(dto.whatsappUrl) {
        // Keyed on the URL so recomposition reuses the bitmap and only a changed link re-encodes;
        // runCatching turns an encoding failure into the fallback panel instead of an exception
        // during composition.
        dto.whatsappUrl
            ?.let { runCatching { QrCodeGenerator.bitmap(it) }.getOrNull() }
    }
    // fillMaxSize with a mostly opaque scrim covers and dims the whole screen behind the card.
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
                // The fallback box has the same 292dp size, so the text column keeps its width and
                // position whether or not a QR exists.
                bitmap?.let {
                    // Background is applied before padding, so an 8dp white margin surrounds the
                    // code on the dark card; scanners need that light border around a QR.
                    androidx.compose.foundation.Image(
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
                // weight(1f) gives the text column the space left in the card: 760 − 2×28 padding
                // − 292 QR − 28 spacing = 384dp.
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
                    // The test tag lets UI tests read the displayed public code.
                    Text(
                        "Código: ${dto.publicCode}",
                        color = RefinedCyan,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("package-request-public-code")
                    )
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
