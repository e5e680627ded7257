/*
 * Equality covers text, kind and revision, so messages with the same text still differ by
 * revision.
 */
package com.jalvomex.tv

data class TransientMessage(
    val text: String,
    val kind: TransientMessageKind,
    val revision: Int,
)
