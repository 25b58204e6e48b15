/*
 * Picks which MediationNetwork factory method builds an adapter for an ad format. Each
 * implementation passes the same params, application and weak activity reference to the matching
 * create call, so a caller can load any format through one LoadableFactory without knowing which
 * format it is. Only the banner factory holds state: a size fixed at construction and converted on
 * every call.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * Creates the adapter of one ad format; the result is a BannerAdapter or an InterstitialAdapter.
 */
internal interface LoadableFactory {
    /**
     * The adapter comes back typed as Any, so the caller must cast it to the format it asked for.
     */
    suspend fun create(
        mediationNetwork: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Any>
}

/**
 * bannerSize is converted to the domain BannerSize on every create call, not once at construction.
 */
internal class BannerLoadableFactory(private val bannerSize: Banner.Size) : LoadableFactory {
    override suspend fun create(
        mediationNetwork: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ) = mediationNetwork.createBannerAdapter(BannerSize.from(bannerSize), params, application, activityWeakReference)
}

internal class InterstitialLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetwork: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ) = mediationNetwork.createInterstitialAdapter(params, application, activityWeakReference)
}

internal class RewardedLoadableFactory : LoadableFactory {
    override suspend fun create(
        mediationNetwork: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ) = mediationNetwork.createRewardedAdapter(params, application, activityWeakReference)
}
