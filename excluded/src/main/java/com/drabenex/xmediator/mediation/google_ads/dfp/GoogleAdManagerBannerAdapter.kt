/*
 * Wraps a Google Ad Manager banner view as a mediation BannerAdapter. load() builds the view with
 * a single size taken from bannerSize and the ad unit from loadParams. It then attaches the
 * private AdListener and issues a request carrying custom targeting, the mediation name as request
 * agent and consent data. SDK callbacks flow back through the listener into the notify helpers,
 * which report to loadListener and showListener. destroy() releases the view created by the last
 * load().
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.addConsent
import com.drabenex.xmediator.mediation.google_ads.addCustomTargeting
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnClickedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnDismissedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnFailedToLoadOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnLoadedOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnNetworkImpressionOrLog
import com.drabenex.xmediator.mediation.google_ads.utils.notifyOnShowedOrLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

class GoogleAdManagerBannerAdapter(
    private val bannerSize: BannerSize,
    internal val loadParams: GoogleLoadParams,
    private val applicationContext: Context,
    private val logger: GoogleLogger,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {
    /**
     * Holds the view from the most recent load(); it stays null until load() runs, so destroy()
     * before any load does nothing.
     */
    internal var adView: AdManagerAdView? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    override fun load() {
        logger.debug { "load" }
        // Each call builds a fresh view and replaces adView, so only the latest view is kept for
        // destroy().
        adView = AdManagerAdView(applicationContext).apply {
            setAdSizes(getSize())
            adUnitId = loadParams.adunitId
            // Reassigns the view's own current listener
            adListener = adListener
        }
        // This is the call that attaches the adapter's listener. It must run before loadAd so that
        // onAdLoaded and onAdFailedToLoad reach loadListener.
        adView?.setAdListener(adListener)
        val builder: AdRequest.Builder = AdManagerAdRequest.Builder()
            .addCustomTargeting(loadParams.customTargeting)
            .setRequestAgent(loadParams.mediationName)
        val adRequest = builder
            .addConsent(activityWeakReference, loadParams.consentConfiguration)
            .build()

        adView?.loadAd(adRequest)
        // The view is exposed right after the request is sent, before any load result arrives.
        view = adView
    }

    /**
     * This is initialized when the adapter is constructed, so it is already set by the time load()
     * reads it, even though it is declared below load().
     */
    private val adListener = object : AdListener() {
        override fun onAdLoaded() {
            logger.info { "onAdLoaded: $loadParams" }
            this@GoogleAdManagerBannerAdapter.notifyOnLoadedOrLog(logger = logger)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            logger.info { "onAdFailedToLoad: ${adError.message} - $loadParams" }
            this@GoogleAdManagerBannerAdapter.notifyOnFailedToLoadOrLog(
                AdapterLoadError.RequestFailed(
                    code = adError.code,
                    message = adError.message
                ),
                logger
            )
        }

        override fun onAdClosed() {
            logger.debug { "onAdClosed" }
            this@GoogleAdManagerBannerAdapter.notifyOnDismissedOrLog(logger)
        }

        // A banner opening is reported both as a click and as a show, in that order.
        override fun onAdOpened() {
            logger.debug { "onAdOpened" }
            this@GoogleAdManagerBannerAdapter.notifyOnClickedOrLog(logger)
            this@GoogleAdManagerBannerAdapter.notifyOnShowedOrLog(logger)
        }

        // Because networkImpressionAware is true, the impression is counted only when the SDK
        // reports it here.
        override fun onAdImpression() {
            logger.debug { "onAdImpression" }
            this@GoogleAdManagerBannerAdapter.notifyOnNetworkImpressionOrLog(logger)
        }
    }

    /**
     * The when has no else branch, so every BannerSize value needs a mapping here. Phone gets the
     * 320x50 banner and Tablet gets the 728x90 leaderboard.
     */
    private fun getSize(): AdSize = when (bannerSize) {
        BannerSize.Phone -> AdSize.BANNER
        BannerSize.Tablet -> AdSize.LEADERBOARD
    }

    override fun destroy() {
        logger.debug { "destroy" }
        adView?.destroy()
    }
}
