/*
 * Names three TV destinations, each carrying a fixed label string.
 */
package com.jalvomex.tv

enum class TvDestination(val label: String) {
    HOME("Inicio"),
    TV("TV"),
    PACKAGES("Paquetes")
}
