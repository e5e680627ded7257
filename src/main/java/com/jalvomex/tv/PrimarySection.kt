/*
 * Defines four top-level sections, each with a fixed Spanish display label.
 */
package com.jalvomex.tv

internal enum class PrimarySection(val label: String) { SEARCH("Buscar"), FAVORITES("Favoritos"), ALL("Todos"), COUNTRIES("Países") }
