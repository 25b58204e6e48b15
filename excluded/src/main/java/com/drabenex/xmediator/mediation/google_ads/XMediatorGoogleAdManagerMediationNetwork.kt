/*
 * Connects Google Ad Manager to the mediation framework. Initialization checks and start-up go to
 * SingleInit. Each create method first parses the raw params map into GoogleLoadParams, then
 * applies the parsed test flag to the SDK's global request configuration, then builds the adapter
 * for its format with a logger made from the same params. A parse failure ends the chain early, so
 * neither test mode nor any adapter is touched. Because test mode is SDK-wide state, the latest
 * adapter creation decides it for later requests.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.dfp.GoogleAdManagerRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import java.lang.ref.WeakReference

class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * Ignores params and the context and reads only SingleInit's flag.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = SingleInit.isInitialized()

    /**
     * Params and the activity are unused; the context goes to SingleInit, which does the one-time
     * work.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = SingleInit.initialize(applicationContext)

    /**
     * setTestMode returns Unit, so success().map { loadParams } only runs the side effect in order
     * and passes the parsed params through unchanged; this step cannot fail.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = GoogleLoadParams.createFrom(params)
        .flatMap { loadParams ->
            setTestMode(loadParams.isTest, application).success().map { loadParams }
        }
        .map { loadParams ->
            GoogleAdManagerInterstitialAdapter(
                loadParams,
                application,
                GoogleLogger.buildLogger(loadParams),
                activityWeakReference
            )
        }

    /**
     * Same chain as the interstitial path, ending in a rewarded adapter.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = GoogleLoadParams.createFrom(params)
        .flatMap { loadParams ->
            setTestMode(loadParams.isTest, application).success().map { loadParams }
        }
        .map { loadParams ->
            GoogleAdManagerRewardedAdapter(
                loadParams,
                application,
                GoogleLogger.buildLogger(loadParams),
                activityWeakReference
            )
        }

    /**
     * Same chain again; bannerSize is not parsed and goes straight to the banner adapter.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = GoogleLoadParams.createFrom(params)
        .flatMap { loadParams ->
            setTestMode(loadParams.isTest, application).success().map { loadParams }
        }
        .map { loadParams ->
            GoogleAdManagerBannerAdapter(
                bannerSize,
                loadParams,
                application,
                GoogleLogger.buildLogger(loadParams),
                activityWeakReference
            )
        }

    // Registers the emulator and this device as test devices in test mode; otherwise clears the list
    private fun setTestMode(isTest: Boolean, context: Context) {
        // A new list is built on every call, so when isTest is false the list is empty and
        // replaces any ids set earlier.
        val testDeviceList = arrayListOf<String>()
        if (isTest) {
            // With isTest true the list has two entries: the SDK's emulator constant and
            // DeviceInformation's id for this device.
            testDeviceList.addAll(listOf(AdRequest.DEVICE_ID_EMULATOR, DeviceInformation(context).deviceId))
        }
        // toBuilder copies the current global configuration, so its other settings are kept and
        // only the test device ids are replaced.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTestDeviceIds(testDeviceList)
            .build()
        // The configuration is global to the SDK, so it also governs later requests from adapters
        // created before this call.
        MobileAds.setRequestConfiguration(requestConfiguration)
    }
}
