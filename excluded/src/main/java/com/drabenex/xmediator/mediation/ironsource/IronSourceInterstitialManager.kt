/*
 * Acts as the single IronSource demand-only interstitial listener and fans events out by instance
 * id. Each callback looks up the listener registered for that instanceId through getInstance and
 * forwards the event unchanged. Events for an id with no registered listener are dropped.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener

object IronSourceInterstitialManager :
    IronSourceManager<InterstitialAdapterListener>(),
    ISDemandOnlyInterstitialListener {

    override fun onInterstitialAdReady(instanceId: String) {
        // The ?. means a callback with no matching registration has no effect.
        getInstance(instanceId)?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdOpened(instanceId)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClosed(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClicked(instanceId)
    }

    /**
     * Installs this object as the SDK's global interstitial listener, so all instance events pass
     * through the lookups above.
     */
    override fun resetListener() {
        IronSource.setISDemandOnlyInterstitialListener(this)
    }
}
