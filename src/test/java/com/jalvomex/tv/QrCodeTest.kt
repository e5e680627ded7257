/*
 * Runs under Robolectric so android Bitmap works. It checks which WhatsApp URLs the payload policy
 * accepts, then renders a QR bitmap and decodes it with ZXing to prove it carries exactly the URL.
 */
package com.jalvomex.tv

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** QrPayloadPolicy and QrCodeGenerator. */
@RunWith(RobolectricTestRunner::class)
class QrCodeTest {
    private val url = "https://wa.me/5215550001111?text=Solicitud%20ABC123"

    @Test
    fun onlyPublicWhatsAppLinksWithoutCredentialsAreSafe() {
        assertTrue(QrPayloadPolicy.isSafeWhatsAppUrl(url))
        // The scheme and host are compared case-insensitively.
        assertTrue(QrPayloadPolicy.isSafeWhatsAppUrl("HTTPS://WA.ME/1"))
        // Refused: plain http, a host that only begins with wa.me, and a wa.me link hidden in
        // another site's query.
        for (bad in listOf("http://wa.me/1", "https://wa.me.evil.example/1", "https://evil.example/?u=https://wa.me/", "")) {
            assertFalse(bad, QrPayloadPolicy.isSafeWhatsAppUrl(bad))
        }
        // Any of these marker words inside the URL makes it unsafe, even on the WhatsApp host.
        for (marker in listOf("Authorization=x", "Bearer abc", "installationToken", "RecoveryProof", "playbackToken", "JWT=x")) {
            assertFalse(marker, QrPayloadPolicy.isSafeWhatsAppUrl("https://wa.me/1?text=$marker"))
        }
    }

    @Test
    fun generatedBitmapDecodesBackAndUnsafePayloadsAreRefused() {
        val bitmap = QrCodeGenerator.bitmap(url, 300)
        assertEquals(300, bitmap.width)
        assertEquals(300, bitmap.height)
        // The corner pixel is opaque white, so the code has a light margin around it.
        assertEquals(0xFFFFFFFF.toInt(), bitmap.getPixel(0, 0))
        val pixels = IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
        // At least one pixel must carry this exact second colour, so the code is not drawn in
        // black.
        assertTrue(pixels.any { it == 0xFF07121F.toInt() })
        // ZXing reads the ARGB ints as luminance, and the hybrid binarizer thresholds them back
        // into modules.
        val source = RGBLuminanceSource(300, 300, pixels)
        assertEquals(url, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        // bitmap applies the same policy and throws rather than encode a marked payload; this
        // one-argument call uses the default size.
        assertThrows(IllegalArgumentException::class.java) {
            QrCodeGenerator.bitmap("https://wa.me/1?text=installationToken=abc")
        }
    }
}
