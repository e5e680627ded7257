package com.jalvomex.tv

import java.util.Locale

internal object QrPayloadPolicy {
    fun isSafeWhatsAppUrl(value: String): Boolean {
        val normalized = value.lowercase(Locale.ROOT)
        return normalized.startsWith("https://wa.me/") &&
            forbidden.none { normalized.contains(it) }
    }

    // Credential markers that must never be embedded in a QR payload.
    private val forbidden = listOf(
        "authorization=",
        "bearer ",
        "installationtoken",
        "recoveryproof",
        "playbacktoken",
        "jwt="
    )
}
