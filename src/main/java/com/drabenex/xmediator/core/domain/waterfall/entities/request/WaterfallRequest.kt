package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device

/**
 * bannerSize is null for fullscreen ads.
 */
internal data class WaterfallRequest(
    val placementId: String,
    val adType: AdType,
    val test: Boolean,
    val verbose: Boolean,
    val sessionId: String,
    val appDetails: AppDetails,
    val device: Device,
    val appStatus: AppStatus,
    val userProperties: UserProperties?,
    val stats: Map<String, Any>,
    val bannerSize: Banner.Size?,
    val consent: CMPEnrichedConsent,
    val bidResult: BidResult,
    val customProperties: CustomProperties,
)
