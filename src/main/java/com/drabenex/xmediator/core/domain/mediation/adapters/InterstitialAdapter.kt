/*
 * Base class for fullscreen adapters. The public load, show and destroy forward straight to
 * protected hooks, and results come back through the listeners. AdapterLoader sets the load
 * listener before load and clears it before destroy when a load fails.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A fullscreen ad of one network. load, show and destroy call the network's on* hooks, which
 * report back through the listeners.
 */
abstract class InterstitialAdapter {
    /**
     * The property setters are private, so the set methods are the only writers. Passing null
     * detaches a listener.
     */
    var loadListener: LoadableListener? = null
        private set
    var showListener: AdapterShowListener? = null
        private set

    fun setLoadListener(listener: LoadableListener?) {
        loadListener = listener
    }

    fun setShowListener(listener: AdapterShowListener?) {
        showListener = listener
    }

    abstract fun isReady(): Boolean

    fun load() = onLoad()

    fun show(activity: Activity) = onShowed(activity)

    fun destroy() = onDestroy()

    protected abstract fun onLoad()

    protected abstract fun onShowed(activity: Activity)

    protected abstract fun onDestroy()
}
