/*
 * Turns backend values into display values: country flag markers, absolute media URLs and channel
 * initials, plus a fixed list of player control labels.
 */
package com.jalvomex.tv

import java.net.URI
import java.util.Locale

internal fun countryMarker(name: String, backendCode: String): CountryMarker {
    val code = backendCode.trim().uppercase(Locale.ROOT)
    // A name containing internacional, or a code of INT, XX or GL, overrides any other code and is
    // the only case marked true.
    val international = name.contains("internacional", ignoreCase = true) ||
            code in setOf("INT", "XX", "GL")
    if (international) return CountryMarker("🌐", "INT", true)
    val normalized = when (code) {
        "RD" -> "DO"
        "HD" -> "HN"
        else -> code
    }
    // Only two ASCII letters make a flag, each mapped to a regional indicator symbol, so MX gives
    // U+1F1F2 U+1F1FD; any other code keeps the globe, with -- when blank.
    if (normalized.length == 2 && normalized.all { it in 'A'..'Z' }) {
        val flag = normalized.map { character ->
            Character.toChars(0x1F1E6 + (character.code - 'A'.code))
                .concatToString()
        }.joinToString("")
        return CountryMarker(flag, normalized, false)
    }
    return CountryMarker("🌐", normalized.ifBlank { "--" }, false)
}

internal fun resolveMediaUrl(raw: String?, apiBaseUrl: String): String? {
    val value = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // Relative values are resolved against apiBaseUrl; parse errors and schemes other than http or
    // https give null.
    return runCatching {
        val resolved = URI(apiBaseUrl).resolve(value)
        resolved.toString().takeIf { resolved.scheme == "http" || resolved.scheme == "https" }
    }.getOrNull()
}

/**
 * Uppercases the first letter of up to two words, so canal uno gives CU; a blank name gives TV.
 */
internal fun channelInitials(name: String): String = name
    .trim()
    .split(Regex("\\s+"))
    .filter { it.isNotBlank() }
    .take(2)
    .mapNotNull { it.firstOrNull()?.uppercaseChar() }
    .joinToString("")
    .ifBlank { "TV" }

internal val playerControlSpecs = listOf(
    PlayerControlSpec("◀│", "Canal anterior"),
    PlayerControlSpec("🔇", "Silenciar o restaurar audio"),
    PlayerControlSpec("⛶", "Pantalla completa"),
    PlayerControlSpec("★", "Añadir o quitar favorito"),
    PlayerControlSpec("│▶", "Canal siguiente")
)
