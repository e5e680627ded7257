/*
 * Renders a WhatsApp link as a square QR bitmap. QrPayloadPolicy checks the payload first. ZXing
 * then encodes it in UTF-8 at medium error correction with a two-module margin, and each cell of
 * the matrix is copied into an ARGB pixel array.
 */
package com.jalvomex.tv

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

internal object QrCodeGenerator {
    @Throws(WriterException::class)
    fun bitmap(content: String, size: Int = 420): Bitmap {
        // Content that fails the policy throws IllegalArgumentException before any encoding is
        // done.
        require(QrPayloadPolicy.isSafeWhatsAppUrl(content)) {
            "El QR debe contener solamente una URL publica de WhatsApp."
        }
        val matrix = QRCodeWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to 2,
                EncodeHintType.CHARACTER_SET to "UTF-8"
            )
        )
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            val offset = y * size
            for (x in 0 until size) {
                // Pixels are row-major at index y*size+x, which matches createBitmap with a width
                // of size; the default 420 gives 176,400 entries.
                pixels[offset + x] = if (matrix[x, y]) 0xFF07121F.toInt() else 0xFFFFFFFF.toInt()
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
