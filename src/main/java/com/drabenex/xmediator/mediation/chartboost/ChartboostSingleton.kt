/*
 * Holds the single Chartboost delegate for the process and fans SDK callbacks out by location to
 * adapter delegates kept in a weak map. Initialization starts and configures the SDK, then arms a
 * timer, so the init listener runs either when the SDK calls didInitialize or when the timeout
 * fires. Whichever comes first clears the listener and the timer, so the later one finds nothing
 * to invoke. Ad requests go through requestAd, which refuses a location still held by a live
 * delegate. Adapters call removeDelegate to free their location.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import android.text.TextUtils

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.chartboost.sdk.Libraries.CBLogging
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

internal object ChartboostSingleton {

    /**
     * Held until the first didInitialize, whether that comes from the SDK or the timeout task,
     * then set to null.
     */
    private var initListener: (() -> Unit)? = null
    private var initTimeoutTimer: Timer? = null
    /**
     * Weak values do not keep adapter delegates alive. Once a delegate is collected, getDelegate
     * returns null, so events for its location are dropped and a new request for that location can
     * register again.
     */
    private val delegates = hashMapOf<String, WeakReference<ChartboostAdapterDelegate>>()

    fun initializeChartboost(context: Context, initParams: ChartboostInitParams, initListener: () -> Unit) {
        ChartboostSingleton.initListener = initListener
        Chartboost.startWithAppId(context, initParams.appId, initParams.appSignature)
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, Chartboost.getSDKVersion(), "0.85.0")
        Chartboost.setLoggingLevel(if (initParams.verbose) CBLogging.Level.ALL else CBLogging.Level.INTEGRATION)
        // With auto caching off, ads are fetched only by the explicit cacheInterstitial and
        // cacheRewardedVideo calls in the load functions below.
        Chartboost.setAutoCacheAds(false)
        Chartboost.setDelegate(singletonDelegate)
        // Reports initialization anyway if the SDK does not call back within the timeout
        val timer = Timer()
        // Timer.schedule treats initTimeout as a delay in milliseconds and runs the task on the
        // timer's own thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                singletonDelegate.didInitialize()
            }
        }, initParams.initTimeout)
        initTimeoutTimer = timer
    }

    fun requestInterstitialAd(adLocation: String, adapterDelegate: ChartboostAdapterDelegate) {
        requestAd(adLocation, adapterDelegate, {
            loadInterstitialAd(adLocation, adapterDelegate)
        })
    }

    fun requestRewardedAd(adLocation: String, adapterDelegate: ChartboostAdapterDelegate) {
        requestAd(adLocation, adapterDelegate, {
            loadRewardedAd(adLocation, adapterDelegate)
        })
    }

    private fun requestAd(adLocation: String, adapterDelegate: ChartboostAdapterDelegate, block: () -> Unit) {
        // Set again before each request so that callbacks from the caching it starts reach
        // singletonDelegate.
        Chartboost.setDelegate(singletonDelegate)
        // Example: adapter A requests "Default" and is still registered and alive. When adapter B
        // then requests "Default", B gets onAdFailedToLoad("ALREADY_LOADED") and no SDK call is
        // made.
        if (getDelegate(adLocation) != null) {
            adapterDelegate.onAdFailedToLoad("ALREADY_LOADED")
        } else {
            // Registration comes before block so that SDK callbacks triggered by the caching call
            // can find this delegate.
            addDelegate(adLocation, adapterDelegate)
            block()
        }
    }

    private val singletonDelegate = object : ChartboostDelegate() {
        override fun didInitialize() {
            super.didInitialize()
            // Invoking and then clearing the listener means the second trigger, from the SDK or
            // the timer, calls nothing. The timer is also cancelled here when the SDK answers
            // first.
            initListener?.invoke()
            initListener = null
            initTimeoutTimer?.cancel()
            initTimeoutTimer = null
        }

        override fun didCacheInterstitial(location: String) {
            super.didCacheInterstitial(location)
            // Each callback below calls super first, then forwards to the delegate registered for
            // the location; events for an unregistered or collected location are dropped.
            getDelegate(location)?.didCacheInterstitial(location)
        }

        override fun didCacheRewardedVideo(location: String) {
            super.didCacheRewardedVideo(location)
            getDelegate(location)?.didCacheRewardedVideo(location)
        }

        override fun didFailToLoadInterstitial(location: String, error: CBError.CBImpressionError) {
            super.didFailToLoadInterstitial(location, error)
            getDelegate(location)?.didFailToLoadInterstitial(location, error)
            XMediatorLogger.info(Category.chartboost) { "Interstitial: $location load fail ${error.name}" }
        }

        override fun didFailToLoadRewardedVideo(location: String, error: CBError.CBImpressionError) {
            super.didFailToLoadRewardedVideo(location, error)
            getDelegate(location)?.didFailToLoadRewardedVideo(location, error)
            XMediatorLogger.info(Category.chartboost) { "Rewarded: $location load fail ${error.name}" }
        }

        override fun didDisplayInterstitial(location: String) {
            super.didDisplayInterstitial(location)
            getDelegate(location)?.didDisplayInterstitial(location)
        }

        override fun didDisplayRewardedVideo(location: String) {
            super.didDisplayRewardedVideo(location)
            getDelegate(location)?.didDisplayRewardedVideo(location)
        }

        override fun didDismissInterstitial(location: String) {
            super.didDismissInterstitial(location)
            getDelegate(location)?.didDismissInterstitial(location)
        }

        override fun didDismissRewardedVideo(location: String) {
            super.didDismissRewardedVideo(location)
            getDelegate(location)?.didDismissRewardedVideo(location)
        }

        override fun didClickInterstitial(location: String?) {
            super.didClickInterstitial(location)
            // These overrides receive a nullable location and use !!, so a null location from the
            // SDK throws NullPointerException here.
            getDelegate(location!!)?.didClickInterstitial(location)
        }

        override fun didClickRewardedVideo(location: String?) {
            super.didClickRewardedVideo(location)
            getDelegate(location!!)?.didClickRewardedVideo(location)
        }

        override fun didCompleteRewardedVideo(location: String?, reward: Int) {
            super.didCompleteRewardedVideo(location, reward)
            getDelegate(location!!)?.didCompleteRewardedVideo(location, reward)
        }
    }

    private fun loadInterstitialAd(adLocation: String, delegate: ChartboostAdapterDelegate) {
        // An ad already in the SDK cache is reported as cached at once, calling the adapter
        // delegate directly without a new SDK request.
        if (Chartboost.hasInterstitial(adLocation)) {
            delegate.didCacheInterstitial(adLocation)
        } else {
            Chartboost.cacheInterstitial(adLocation)
        }
    }

    private fun loadRewardedAd(adLocation: String, delegate: ChartboostAdapterDelegate) {
        if (Chartboost.hasRewardedVideo(adLocation)) {
            delegate.didCacheRewardedVideo(adLocation)
        } else {
            Chartboost.cacheRewardedVideo(adLocation)
        }
    }

    private fun addDelegate(location: String, delegate: ChartboostAdapterDelegate) {
        // An empty location is never stored, so getDelegate returns null for it and SDK callbacks
        // for it reach no adapter.
        if (!TextUtils.isEmpty(location)) {
            delegates[location] = WeakReference(delegate)
        }
    }

    private fun getDelegate(location: String): ChartboostAdapterDelegate? {
        if (TextUtils.isEmpty(location) || !delegates.containsKey(location))
            return null
        return delegates[location]?.get()
    }

    fun removeDelegate(adLocation: String, delegate: ChartboostAdapterDelegate) {
        // Compares by identity; if the reference was collected, get() returns null and the entry
        // is left in place.
        if (delegates[adLocation]?.get() === delegate) {
            delegates.remove(adLocation)
        }
    }
}
