package com.jalvomex.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType

private fun readFlagState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Maps remote key events to navigation intents; confirm keys activate on key up,
// or reload when the content failed to load or is empty.
private fun handleRefinedRemoteEvent(
    key: Key,
    type: KeyEventType,
    controller: TvAppController,
): Boolean {
    val isBack = key == Key.Back || key == Key.Escape
    // While the keyboard is shown, every key except back returns false and is left for the
    // keyboard.
    if (controller.navigation.keyboardVisible && !isBack) return false
    if (type == KeyEventType.KeyDown) {
        val nav = when {
            key == Key.DirectionUp -> NavIntent.Up
            key == Key.DirectionDown -> NavIntent.Down
            key == Key.DirectionLeft -> NavIntent.Left
            key == Key.DirectionRight -> NavIntent.Right
            key == Key.Back || key == Key.Escape -> NavIntent.Back
            else -> null
        }
        if (nav != null) {
            controller.onIntent(nav)
            return true
        }
        // Consumes confirm on key down so nothing else handles it; the action runs only once, on
        // key up.
        if (isConfirmKey(key)) return true
    }
    if (type == KeyEventType.KeyUp && isConfirmKey(key)) {
        // On error or empty content, confirm retries the load instead of activating.
        if (controller.loadState == UiLoadState.ERROR || controller.loadState == UiLoadState.EMPTY) {
            controller.reload()
        } else {
            controller.onIntent(NavIntent.Activate)
        }
        return true
    }
    return false
}
