/*
 * Treats the D-pad center, Enter and numpad Enter keys alike as the confirm key.
 */
package com.jalvomex.tv

import androidx.compose.ui.input.key.Key

fun isConfirmKey(key: Key): Boolean = key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter
