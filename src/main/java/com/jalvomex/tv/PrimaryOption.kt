/*
 * Pairs a kind with a display label and an optional id.
 */
package com.jalvomex.tv

data class PrimaryOption(val kind: PrimaryKind, val label: String, val id: String? = null)
