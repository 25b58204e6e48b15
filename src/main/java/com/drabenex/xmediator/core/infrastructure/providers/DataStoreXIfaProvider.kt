/*
 * Keeps one random id in a preferences DataStore under the x_ifa key.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import java.util.UUID

private val X_IFA_KEY = stringPreferencesKey("x_ifa")

/**
 * One random id per install, made on first use. edit is transactional, so two concurrent first
 * calls still get the same id.
 */
internal class DataStoreXIfaProvider(private val dataStore: DataStore<Preferences>) : XIfaProvider {
    // edit returns the preferences as saved, so the key is already set by the time !! reads it.
    override suspend fun get(): String =
        dataStore.edit { if (it[X_IFA_KEY] == null) it[X_IFA_KEY] = UUID.randomUUID().toString() }[X_IFA_KEY]!!
}
