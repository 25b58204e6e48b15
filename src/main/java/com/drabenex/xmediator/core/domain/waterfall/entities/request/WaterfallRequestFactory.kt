/*
 * Gathers everything the waterfall endpoint needs into a WaterfallRequest. Fields that are fixed
 * for the placement come from the constructor. Session id, device, app status, user properties,
 * stats and consent are fetched again on each build, so two builds can differ.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/**
 * Builds each request from the values current at that moment: session id, device, app status,
 * user properties, placement stats and consent.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val sessionParamsRepository: SessionParamsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size?,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
) {
    /**
     * Called from ResolveWaterfall on the IO dispatcher. Consent is read here rather than taken
     * from the bid result, so it can differ from the snapshot the bids used if it changed between
     * the auction and this call. The stats are this placement's stats at build time.
     */
    suspend fun build(bidResult: BidResult, customProperties: CustomProperties) = WaterfallRequest(
        placementId = placementId,
        adType = adType,
        test = test,
        verbose = verbose,
        sessionId = sessionParamsRepository.sessionId,
        appDetails = appDetails,
        device = deviceProvider.get(),
        appStatus = appStatusProvider.get(),
        userProperties = userPropertiesService.userProperties,
        stats = statsRepository.getStats(placementId),
        bannerSize = bannerSize,
        consent = cmpEnrichedConsentRepository.get(),
        bidResult = bidResult,
        customProperties = customProperties,
    )
}
