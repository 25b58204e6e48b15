/*
 * Display events an ad adapter reports upward, including failures to show and network impressions.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(adapterShowError: AdapterShowError)
    fun onNetworkImpression()
}
