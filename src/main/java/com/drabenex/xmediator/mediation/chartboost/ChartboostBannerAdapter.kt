/*
 * Wraps a Chartboost banner as a mediation BannerAdapter. load builds the banner, puts it inside a
 * new FrameLayout that is exposed as view, turns off auto-refresh and starts caching. The inner
 * Listener turns SDK callbacks into loadListener and showListener calls. A successful cache
 * reports loaded and then shows the banner at once, so the impression arrives through onAdShown. A
 * failed show triggers a single re-cache, tracked by the recached flag.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost
import com.chartboost.sdk.Banner.BannerSize as ChartboostBannerSize

class ChartboostBannerAdapter(
    private val applicationContext: Context,
    private val params: ChartboostLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    private var banner: ChartboostBanner? = null
    /**
     * Set on the first show error and never reset in this class, so one adapter instance re-caches
     * at most once.
     */
    private var recached = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Impressions are reported by the network callback onAdShown rather than when the view is
     * attached.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // Each call builds a new banner and a new Listener. The Listener reads the banner field
        // when a callback fires, so it always acts on the latest banner.
        banner = ChartboostBanner(
            applicationContext,
            params.adLocation,
            mapBannerSize(bannerSize),
            Listener()
        )
        // The wrapper is attached before caching starts, so view is already set when onLoaded
        // fires.
        addToViewGroup()

        // With refresh off, new content appears only through the explicit cache calls here and in
        // the listener.
        banner?.setAutomaticallyRefreshesContent(false)
        banner?.cache()
    }

    override fun destroy() {
        banner?.detachBanner()
        banner = null
        view = null
    }

    /**
     * Phone maps to STANDARD and Tablet maps to LEADERBOARD. The when has no else branch, so a new
     * BannerSize subtype must be mapped here before this compiles.
     */
    private fun mapBannerSize(bannerSize: BannerSize): ChartboostBannerSize {
        return when (bannerSize) {
            is BannerSize.Phone -> ChartboostBannerSize.STANDARD
            is BannerSize.Tablet -> ChartboostBannerSize.LEADERBOARD
        }
    }

    private fun addToViewGroup() {
        val reservedViewGroup = getViewGroup()
        reservedViewGroup.addView(
            banner,
            LinearLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT
            )
        )
        // Callers receive the FrameLayout wrapper, not the ChartboostBanner itself.
        view = reservedViewGroup
    }

    /**
     * A fresh FrameLayout is created on every call.
     */
    private fun getViewGroup(): ViewGroup = FrameLayout(applicationContext)

    internal inner class Listener : ChartboostBannerListener {
        override fun onAdCached(event: ChartboostCacheEvent, error: ChartboostCacheError?) {
            if (error != null) {
                // The SDK error code's errorCode value becomes the RequestFailed payload.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code.errorCode))
            } else {
                // Loaded is reported before show is called. After a re-cache succeeds, this branch
                // runs again, so onLoaded can fire twice for one load.
                loadListener?.onLoaded()
                banner?.show()
            }
        }

        override fun onAdShown(event: ChartboostShowEvent, error: ChartboostShowError?) {
            if (error != null) {
                // Re-cache once so the banner can be presented again; a second show error stops
                // there instead of caching and showing over and over.
                if (!recached) {
                    recached = true
                    banner?.cache()
                }
                // Every show error is reported, including the one that starts the re-cache. For
                // example, a first error sets recached, calls cache, and a successful cache then
                // calls onLoaded and show again.
                showListener?.onFailedToShow(AdapterShowError.ShowFailed())
                XMediatorLogger.warning(Category.chartboost) { "Banner: present fail ${error.code}" }
            } else {
                showListener?.onNetworkImpression()
            }
        }

        // Click errors are only logged and never reach showListener.
        override fun onAdClicked(event: ChartboostClickEvent, error: ChartboostClickError?) {
            if (error == null) {
                showListener?.onClicked()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "Banner: click fail ${error.code}" }
            }
        }
    }
}
