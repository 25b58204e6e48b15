/*
 * Contract for one network's banner, shown through the view it inherits from Embeddable.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A banner of one network. When networkImpressionAware is false, Banner reports the network
 * impression itself once its impression timer fires.
 */
interface BannerAdapter : Embeddable {
    /**
     * Mutable listeners: the load outcome goes to loadListener and display events go to
     * showListener.
     */
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?
    val networkImpressionAware: Boolean
    fun load()
    fun destroy()
}
