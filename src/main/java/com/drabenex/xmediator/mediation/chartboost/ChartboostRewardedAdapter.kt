/*
 * Adapts Chartboost rewarded video to the mediator's RewardedAdapter contract. Loading goes
 * through ChartboostSingleton, which registers rewardedDelegate for the ad location and sends SDK
 * callbacks to it. The delegate then passes cache, failure, display, click, dismiss and reward
 * events to the load, show and reward listeners. The isLoading flag lets a load failure be told
 * apart from a failure that arrives after the ad has loaded, and onDestroy unregisters the
 * delegate.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Model.CBError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class ChartboostRewardedAdapter(private val loadParams: ChartboostLoadParams) : RewardedAdapter() {

    /**
     * Set by onLoad and cleared when the ad is cached or fails to load; failToLoad reads it to
     * decide whether an SDK failure ends the pending load or concerns a show.
     */
    private var isLoading = false

    override fun isReady(): Boolean {
        // Reads the SDK's cache for this location directly, so readiness does not depend on
        // isLoading.
        return Chartboost.hasRewardedVideo(loadParams.adLocation)
    }

    override fun onLoad() {
        isLoading = true
        ChartboostSingleton.requestRewardedAd(loadParams.adLocation, rewardedDelegate)
    }

    override fun onShowed(activity: Activity) {
        Chartboost.showRewardedVideo(loadParams.adLocation)
    }

    override fun onDestroy() {
        // The singleton removes the entry only if this exact delegate is the one registered, so
        // another adapter holding the same location keeps its registration.
        ChartboostSingleton.removeDelegate(loadParams.adLocation, rewardedDelegate)
    }

    /**
     * Kept as a field because the singleton holds only a WeakReference to it; this strong
     * reference keeps callbacks flowing for as long as the adapter lives.
     */
    private val rewardedDelegate = object : ChartboostAdapterDelegate() {
        override fun didCacheRewardedVideo(location: String) {
            super.didCacheRewardedVideo(location)
            loadCache(location)
        }

        override fun didFailToLoadRewardedVideo(location: String, error: CBError.CBImpressionError) {
            super.didFailToLoadRewardedVideo(location, error)
            failToLoad(location, error)
        }

        override fun onAdFailedToLoad(errorName: String) {
            // Called directly by the singleton, with "ALREADY_LOADED", when another live delegate
            // already holds this location.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(subCode = errorName))
        }

        override fun didDismissRewardedVideo(location: String) {
            super.didDismissRewardedVideo(location)
            showListener?.onDismissed()
        }

        override fun didClickRewardedVideo(location: String?) {
            super.didClickRewardedVideo(location)
            showListener?.onClicked()
        }

        override fun didDisplayRewardedVideo(location: String?) {
            super.didDisplayRewardedVideo(location)
            showListener?.onShowed()
        }

        override fun didCompleteRewardedVideo(location: String?, reward: Int) {
            super.didCompleteRewardedVideo(location, reward)
            // The reward amount from the SDK is not passed on; listeners only learn that a reward
            // was earned.
            rewardListener?.onEarnReward()
        }
    }

    private fun loadCache(location: String) {
        // Ignores cache events for any location other than the one this adapter was built for.
        if (location == loadParams.adLocation) {
            isLoading = false
            loadListener?.onLoaded()
        }
    }

    /**
     * Example: while loading, a failure named NO_AD_FOUND reaches the load listener with that name
     * as subCode. After the load has finished, only INTERNET_UNAVAILABLE_AT_SHOW becomes a show
     * failure, and other errors are dropped.
     */
    private fun failToLoad(location: String, error: CBError.CBImpressionError) {
        if (location == loadParams.adLocation) {
            if (isLoading) {
                isLoading = false
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(subCode = error.name))
            } else {
                //If it fails after it was loaded then the network error occurs when trying to show
                if (error == CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW) {
                    showListener?.onFailedToShow(AdapterShowError.ShowFailed(subCode = error.name))
                }
            }
        }
    }

}
