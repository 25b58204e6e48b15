/*
 * Load outcome an adapter reports: loaded, or failed with an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {
    fun onLoaded()
    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
