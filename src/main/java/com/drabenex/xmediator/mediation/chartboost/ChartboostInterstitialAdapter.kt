/*
 * Adapts Chartboost interstitials to InterstitialAdapter for a single ad location. onLoad passes
 * the delegate to ChartboostSingleton with the request, and onDestroy removes it again. Readiness
 * and showing go straight to the static Chartboost API. The delegate checks the location only on
 * cache and load-failure callbacks; dismiss, click and display are forwarded for any location.
 * isLoading separates failures during a load from failures that come later.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Model.CBError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

class ChartboostInterstitialAdapter(
    private val loadParams: ChartboostLoadParams
) : InterstitialAdapter() {

    /**
     * Set by onLoad. It is cleared only by the location-matched cache or failure callbacks, not by
     * onAdFailedToLoad.
     */
    private var isLoading = false

    override fun isReady(): Boolean {
        // Readiness comes from the SDK's cache for this location, not from isLoading.
        return Chartboost.hasInterstitial(loadParams.adLocation)
    }

    override fun onLoad() {
        isLoading = true
        ChartboostSingleton.requestInterstitialAd(
            loadParams.adLocation,
            interstitialDelegate
        )
    }

    override fun onShowed(activity: Activity) {
        // The activity argument is not used; the SDK presents the ad by location alone.
        Chartboost.showInterstitial(loadParams.adLocation)
    }

    override fun onDestroy() {
        ChartboostSingleton.removeDelegate(loadParams.adLocation, interstitialDelegate)
    }

    private val interstitialDelegate: ChartboostAdapterDelegate =
        object : ChartboostAdapterDelegate() {
            override fun didCacheInterstitial(location: String) {
                super.didCacheInterstitial(location)
                // Callbacks for other locations are ignored and leave isLoading unchanged.
                if (location == loadParams.adLocation) {
                    isLoading = false
                    loadListener?.onLoaded()
                }
            }

            override fun didFailToLoadInterstitial(
                location: String,
                error: CBError.CBImpressionError
            ) {
                super.didFailToLoadInterstitial(location, error)
                if (location == loadParams.adLocation) {
                    // Failures outside a load are reported only when connectivity is lost at show time
                    if (isLoading) {
                        isLoading = false
                        // subCode carries the enum constant's name.
                        loadListener?.onFailedToLoad(
                            AdapterLoadError.RequestFailed(
                                subCode = error.name
                            )
                        )
                    } else if (error == CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW) {
                        showListener?.onFailedToShow(
                            AdapterShowError.ShowFailed(
                                subCode = error.name
                            )
                        )
                    }
                }
            }

            // There is no location check and no isLoading reset here. Whatever name the caller
            // passes is forwarded as the subCode.
            override fun onAdFailedToLoad(errorName: String) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        subCode = errorName
                    )
                )
            }

            // Like click and display below, this callback is forwarded without comparing the
            // location.
            override fun didDismissInterstitial(location: String?) {
                super.didDismissInterstitial(location)
                showListener?.onDismissed()
            }

            override fun didClickInterstitial(location: String?) {
                super.didClickInterstitial(location)
                showListener?.onClicked()
            }

            override fun didDisplayInterstitial(location: String?) {
                super.didDisplayInterstitial(location)
                showListener?.onShowed()
            }
        }
}
