/*
 * Public interstitial handle: a thin facade over a Fullscreen that DIComponent builds. create
 * works only once DIComponent reports itself initialized, and every other call forwards straight
 * to the Fullscreen.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen

class Interstitial internal constructor(private val fullscreen: Fullscreen) {

    /**
     * One object receives both load and show events; passing null clears both.
     */
    fun setListener(listener: Listener?) {
        fullscreen.loadListener = listener
        fullscreen.showListener = listener
    }

    /**
     * A null argument becomes an empty CustomProperties, so Fullscreen never receives null.
     */
    fun load(customProperties: CustomProperties?) {
        fullscreen.load(customProperties ?: CustomProperties())
    }

    fun show(activity: Activity) {
        fullscreen.show(activity)
    }

    fun destroy() {
        fullscreen.destroy()
    }

    /**
     * Joins the load and show callbacks so that setListener needs only a single object.
     */
    interface Listener : LoadListener, ShowListener

    companion object {
        @JvmStatic
        fun create(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Interstitial {
            // Throws IllegalStateException if called before XMediator.initialize().
            if (DIComponent.isInitialized.not())
                error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            return DIComponent.createInterstitial(activity, placementId, test, verbose)
        }
    }
}
