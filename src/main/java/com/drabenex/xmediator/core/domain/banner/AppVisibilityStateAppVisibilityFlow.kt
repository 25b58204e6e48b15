package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Turns process lifecycle events into a flow of app visibility: resume sends Foreground and pause
 * sends Background, and a first value from getAppVisibility is sent right after the observer is
 * attached.
 */
fun AppVisibilityState.appVisibilityFlow(processLifecycle: LifecycleOwner): Flow<AppVisibility> =
    callbackFlow {
        val observer: LifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                sendBlocking(AppVisibility.Foreground)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                sendBlocking(AppVisibility.Background)
            }
        }
        processLifecycle.lifecycle.addObserver(observer)
        sendBlocking(getAppVisibility(processLifecycle))
        // Suspends until the collector cancels, then detaches the observer so the lifecycle stops
        // holding it.
        awaitClose { processLifecycle.lifecycle.removeObserver(observer) }
    }
