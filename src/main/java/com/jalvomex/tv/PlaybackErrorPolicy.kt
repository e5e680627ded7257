/*
 * Turns a playback status code into a Spanish user message and decides whether navigation stays
 * available.
 */
package com.jalvomex.tv

object PlaybackErrorPolicy {
    fun message(statusCode: Int?): String = when (statusCode) {
        403 -> "Este dispositivo no tiene acceso a este canal."
        404 -> "Este canal no tiene una señal configurada."
        503 -> "Señal temporalmente no disponible. Prueba otro canal o reintenta."
        null -> "No fue posible iniciar la reproducción. Revisa la conexión."
        else -> "No fue posible autorizar la reproducción ($statusCode)."
    }

    /**
     * Any code, even 500, returns true; only null returns false.
     */
    fun keepsNavigationAvailable(statusCode: Int?): Boolean = statusCode != null
}
