/*
 * Opens search with the remote and types into the field tagged primary-0 through the Compose test
 * API. It checks focus, the soft keyboard through Robolectric's InputMethodManager shadow, the
 * filtered channel markers on screen, and that OK plays the single result.
 */
package com.jalvomex.tv

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 6: Buscar opens the field and keyboard, typing filters the channels, the search action closes it. */
class SearchTest : AppTest() {
    private fun keyboardShown() = shadowOf(
        ApplicationProvider.getApplicationContext<Context>().getSystemService(InputMethodManager::class.java),
    ).isSoftInputVisible

    @Test
    fun searchFiltersChannelsAndTheSearchActionClosesTheKeyboard() {
        launch()
        press("DirectionDown", "Enter", "DirectionRight", "Enter")
        val field = compose.onNodeWithTag("primary-0")
        field.assertIsFocused()
        assertTrue(keyboardShown())

        field.performTextInput("noti")
        settle()
        assertTrue(shows("Buscar: noti"))
        // Only channel markers are compared, so other screen lines do not matter. Exactly one
        // match, Noticias 24, must remain.
        assertEquals(listOf("[channel-ch-noticias-24]"), screen().map { it.trim() }.filter { it.startsWith("[channel-") })

        // The IME action must hide the keyboard and hand the remote back to the result list.
        field.performImeAction()
        settle()
        assertFalse(keyboardShown())
        press("Enter") // the remote is back on the results: OK plays the one found
        assertTrue(stub.log.any { it.startsWith("POST /api/v1/playback/channels/ch-noticias-24/session") })
    }
}
