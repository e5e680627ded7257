/*
 * Tests TvLocalStore on the DataStore behind Robolectric's application context. Favorites are kept
 * as one comma-separated string, and the installation id is created once and outlives the token.
 * The test reads and writes tvDataStore directly to check the encoding, and a second TvLocalStore
 * on the same context acts as a restart.
 */
package com.jalvomex.tv

import com.jalvomex.tv.DataFixtures.emptyStore
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvLocalStoreTest {
    private val store = emptyStore()
    private val dataStore = ApplicationProvider.getApplicationContext<Context>().tvDataStore
    /**
     * The raw reads and writes below depend on the store using this exact key.
     */
    private val favoritesKey = stringPreferencesKey("favorite_channel_ids")

    @Test
    fun favoritesRoundTripThroughTheirEncoding() = runBlocking<Unit> {
        assertEquals(emptySet<String>(), store.favorites.first())
        assertEquals(setOf("b"), store.toggleFavorite("b"))
        assertEquals(setOf("a", "b"), store.toggleFavorite("a"))
        // b was added before a, yet the stored string is a,b.
        assertEquals("a,b", dataStore.data.first()[favoritesKey])
        // a new store (a restart) reads them back
        assertEquals(setOf("a", "b"), TvLocalStore(ApplicationProvider.getApplicationContext()).favorites.first())
        // toggling again takes one off
        assertEquals(setOf("b"), store.toggleFavorite("a"))
        assertEquals(setOf("b"), store.favorites.first())
        // blank entries and spaces are dropped when read
        dataStore.edit { it[favoritesKey] = " c,,b , " }
        assertEquals(setOf("b", "c"), store.favorites.first())
        // Toggling works from the cleaned set, so b is removed and c stays.
        assertEquals(setOf("c"), store.toggleFavorite("b"))
    }

    @Test
    fun installationIdIsGeneratedOnceAndKept() = runBlocking<Unit> {
        val id = store.installationId()
        assertEquals(id, store.installationId())
        assertEquals(id, TvLocalStore(ApplicationProvider.getApplicationContext()).installationId())
        // Saves token t1 and proof p1 for the id, so the clear below has a token to remove.
        store.saveCredential(InstallationDto(id, "t1", "p1"))
        // clearing the token keeps the id and the recovery proof
        store.clearToken()
        assertNull(store.token())
        assertEquals(id, store.installationId())
        assertEquals("p1", store.recoveryProof())
    }
}
