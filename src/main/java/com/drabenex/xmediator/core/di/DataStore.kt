/*
 * Lazily creates one Preferences DataStore for the process and returns it on every later call.
 */
package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

private val dataStoreLock = Any()
private var dataStore: DataStore<Preferences>? = null

/**
 * One process-wide store: DataStore allows only one instance per file.
 */
internal fun Context.getDataStore(): DataStore<Preferences> = synchronized(dataStoreLock) {
    // Later calls return the cached store whatever Context they come from; the file lives under
    // the app's files directory.
    dataStore ?: PreferenceDataStoreFactory.create {
        File(applicationContext.filesDir, "datastore/xmediator.preferences_pb")
    }.also { dataStore = it }
}
