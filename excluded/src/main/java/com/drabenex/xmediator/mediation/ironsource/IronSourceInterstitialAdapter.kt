/*
 * Loads and shows IronSource demand-only interstitials for a single instanceId. The SDK sends
 * callbacks to one shared IronSourceInterstitialManager, so the adapter registers its Listener
 * there under its instanceId before loading. The Listener turns SDK events into calls on the
 * adapter's loadListener and showListener. onDestroy() unregisters it so that instance id can be
 * registered again.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    internal val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {

    /**
     * A single Listener is kept for the adapter's lifetime so that the same object is registered
     * and later unregistered.
     */
    private val listener = Listener()

    override fun isReady(): Boolean {
        return IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)
    }

    override fun onLoad() {
        // The activity is held weakly and may already be gone. In that case the load fails at once
        // with MISSING_ACTIVITY and no SDK call is made.
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(subcode = "MISSING_ACTIVITY"))
            return
        }
        // If registration returns false, no load is issued and the failure is reported as
        // ALREADY_LOADED.
        if (IronSourceInterstitialManager.registerAdapter(loadParams.instanceId, listener)) {
            val payload = loadParams.payload
            // When loadParams carries a payload, the load passes it to the SDK; otherwise a plain
            // load is made for the instance.
            if (payload != null) {
                IronSource.loadISDemandOnlyInterstitialWithAdm(
                    activity,
                    loadParams.instanceId,
                    payload
                )
            } else {
                IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
            }
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(subcode = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    override fun onDestroy() {
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * This is an inner class so it can reach the adapter's current loadListener and showListener.
     * It reads them at the moment each event arrives.
     */
    inner class Listener : InterstitialAdapterListener {
        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded()
        }

        override fun onInterstitialAdLoadFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = ironSourceError.errorCode
                )
            )
        }

        override fun onInterstitialAdShowFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    code = ironSourceError.errorCode
                )
            )
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }
    }
}
