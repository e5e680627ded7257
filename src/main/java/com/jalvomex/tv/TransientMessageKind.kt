/*
 * There are three message kinds, and TransientMessagePolicy maps each one to a display duration.
 */
package com.jalvomex.tv

enum class TransientMessageKind {
    CONFIRMATION,
    WARNING,
    ERROR,
}
