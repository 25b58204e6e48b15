/*
 * Bundles the slot, consent and banner size that createBannerBidderAdapter takes as its single
 * argument.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

data class BannerBidderConfiguration(
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration,
    val bannerSize: BannerSize,
)
