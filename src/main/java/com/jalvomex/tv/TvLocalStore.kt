/*
 * Keeps the TV installation credentials and a favorite-channel set in one Preferences DataStore.
 * Credential getters read a single snapshot with first(). Favorites are stored as one comma-joined
 * string and decoded back to a set on every read.
 */
package com.jalvomex.tv

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Local-only TV state.
 */
class TvLocalStore(private val context: Context) {
    val favorites: Flow<Set<String>> = context.tvDataStore.data.map { preferences ->
        preferences[Keys.FAVORITES].decodeSet()
    }

    suspend fun installationId(): String {
        val existing = context.tvDataStore.data.first()[Keys.INSTALLATION_ID]
        // A missing or blank stored id counts as absent, so a new UUID replaces it.
        if (!existing.isNullOrBlank()) return existing

        val created = UUID.randomUUID().toString()
        context.tvDataStore.edit { it[Keys.INSTALLATION_ID] = created }
        return created
    }

    suspend fun token(): String? = context.tvDataStore.data.first()[Keys.INSTALLATION_TOKEN]

    suspend fun recoveryProof(): String? = context.tvDataStore.data.first()[Keys.RECOVERY_PROOF]

    suspend fun saveCredential(credential: InstallationDto) {
        context.tvDataStore.edit { preferences ->
            preferences[Keys.INSTALLATION_ID] = credential.installationId
            preferences[Keys.INSTALLATION_TOKEN] = credential.installationToken
            preferences[Keys.RECOVERY_PROOF] = credential.recoveryProof
        }
    }

    /**
     * Only the token is removed; the installation id and recovery proof stay stored.
     */
    suspend fun clearToken() {
        context.tvDataStore.edit { preferences -> preferences.remove(Keys.INSTALLATION_TOKEN) }
    }

    suspend fun toggleFavorite(channelId: String): Set<String> {
        var updated = emptySet<String>()
        // The read, the toggle and the write all happen inside one edit, so the stored set changes
        // atomically; updated carries the result out of the lambda.
        context.tvDataStore.edit { preferences ->
            val current = preferences[Keys.FAVORITES].decodeSet()
            updated = if (channelId in current) current - channelId else current + channelId
            // Sorting keeps the stored order stable, so toggling "c" on {b,a} stores "a,b,c".
            preferences[Keys.FAVORITES] = updated.sorted().joinToString(",")
        }
        return updated
    }

    /**
     * A null value gives an empty set, and " a, ,b" decodes to {a,b}.
     */
    private fun String?.decodeSet(): Set<String> = this
        ?.split(',')
        ?.map(String::trim)
        ?.filter(String::isNotEmpty)
        ?.toSet()
        ?: emptySet()

    private object Keys {
        val INSTALLATION_ID = stringPreferencesKey("installation_id")
        val INSTALLATION_TOKEN = stringPreferencesKey("installation_token")
        val RECOVERY_PROOF = stringPreferencesKey("recovery_proof")
        val FAVORITES = stringPreferencesKey("favorite_channel_ids")
    }
}
