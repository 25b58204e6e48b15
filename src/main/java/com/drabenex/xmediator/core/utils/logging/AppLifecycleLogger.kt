/*
 * Logs process-wide foreground and background changes at debug level under APP-LIFECYCLE, using
 * one observer on ProcessLifecycleOwner. Lifecycle observers must be added on the main thread, so
 * subscription first switches to Dispatchers.Main.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val appLifecycleCategory = Category("APP-LIFECYCLE")

/**
 * Logs when the app goes to the foreground or the background. Subscribing returns at once.
 */
internal class AppLifecycleLogger {
    private val observer = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            XMediatorLogger.debug(appLifecycleCategory) { "App moved to foreground" }
        }

        override fun onStop(owner: LifecycleOwner) {
            XMediatorLogger.debug(appLifecycleCategory) { "App moved to background" }
        }
    }

    // Lifecycle ignores an observer that is already added, so calling this again does not double
    // the log lines. If the app is already started, onStart is replayed at once and a foreground
    // line is logged.
    suspend fun subscribeToLifecycleEvents() = withContext(Dispatchers.Main) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }
}
