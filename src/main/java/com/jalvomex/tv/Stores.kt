/*
 * Gives every Context one shared Preferences DataStore stored under latingo_tv_state.
 */
package com.jalvomex.tv

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.tvDataStore: DataStore<Preferences> by preferencesDataStore(name = "latingo_tv_state")
