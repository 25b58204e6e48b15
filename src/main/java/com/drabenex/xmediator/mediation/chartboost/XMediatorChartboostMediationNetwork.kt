/*
 * Connects Chartboost to the mediation layer's MediationNetwork contract, taking a loosely typed
 * params map at every entry point. Except for isInitialized, each entry point first passes any
 * privacy flags in the map to Chartboost. It then parses the map into init or load params and
 * returns either the parse error or a result. Initialization suspends the caller until the
 * Chartboost init callback fires, then records the params in a SingleInit instance that
 * isInitialized later queries. The ad factories do not consult that state and only build an
 * adapter from parsed load params.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.GDPR
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback

import java.lang.ref.WeakReference

import kotlin.coroutines.coroutineContext

class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * This is the only state the class keeps: the init callback writes to it and isInitialized
     * reads from it.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Because of type erasure, the generic cast is checked only against Map at runtime, so
        // values that are not Strings are not rejected by the cast itself.
        return when (val initData = ChartboostInitParams.createFrom(params as? Map<String, String>)) {
            is Either.Success -> initOrchestrator.isInitializedFor(initData.value)
            is Either.Error -> initData.error.error()
        }
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before parsing, so the flags reach Chartboost even when the params
        // are invalid and an error is returned.
        updateConsent(applicationContext, params)
        val paramsInitData = ChartboostInitParams.createFrom(params as? Map<String, String>)
        return when (paramsInitData) {
            is Either.Success -> {
                val initData = paramsInitData.value
                wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                    ChartboostSingleton.initializeChartboost(
                        applicationContext,
                        initData
                    ) {
                        // The params are recorded before resuming, so the record is in place
                        // before the suspended caller continues.
                        initOrchestrator.wasInitializedWith(initData)
                        // This callback always resumes with success, and the caller stays
                        // suspended until Chartboost invokes it.
                        continuation.resume(Unit.success())
                    }
                }
            }
            is Either.Error -> paramsInitData.error.error()
        }
    }


    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        updateConsent(application, params)
        // If the cast yields null, an empty map is parsed instead, which leaves it to createFrom
        // to report whatever is missing.
        val loadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        return when (loadParams) {
            is Either.Success -> {
                ChartboostInterstitialAdapter(loadParams.value).success()
            }
            is Either.Error -> {
                loadParams.error.error()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(application, params)
        val loadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        return when (loadParams) {
            is Either.Success -> {
                ChartboostRewardedAdapter(loadParams.value).success()
            }
            is Either.Error -> {
                loadParams.error.error()
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        updateConsent(application, params)
        val loadParams = ChartboostLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        return when (loadParams) {
            is Either.Success -> {
                // Only the banner adapter also receives the Application and the requested size.
                ChartboostBannerAdapter(application, loadParams.value, bannerSize).success()
            }
            is Either.Error -> {
                loadParams.error.error()
            }
        }
    }

    // Forwards GDPR and CCPA flags to Chartboost when present in the params
    private fun updateConsent(context: Context, params: Map<String, Any?>) {
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)?.also { consentAccepted ->
            val consentValue =
                if (consentAccepted) GDPR.GDPR_CONSENT.BEHAVIORAL else GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            // For example, a has_user_consent value of true sends GDPR BEHAVIORAL and false sends
            // NON_BEHAVIORAL, while a missing or non-Boolean value makes no call.
            Chartboost.addDataUseConsent(context, GDPR(consentValue))
        }
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.also { consentAccepted ->
            val consentValue =
                if (consentAccepted) CCPA.CCPA_CONSENT.OPT_OUT_SALE else CCPA.CCPA_CONSENT.OPT_IN_SALE
            // A do_not_sell value of true maps to OPT_OUT_SALE and false to OPT_IN_SALE, so true
            // means the opposite of true for the GDPR flag. A missing or non-Boolean value makes
            // no call.
            Chartboost.addDataUseConsent(context, CCPA(consentValue))
        }
    }
}
