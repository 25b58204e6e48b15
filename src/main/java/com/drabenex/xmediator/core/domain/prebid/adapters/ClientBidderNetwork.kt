/*
 * A network that is initialized like any InitializableNetwork and can then create client bidders
 * for banner, interstitial and video. Every factory has a default that returns UnsupportedType, so
 * a network implements only the formats it supports.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration

interface ClientBidderNetwork : InitializableNetwork {

    /**
     * As in ServerBidderNetwork, a network overrides only the formats it can bid on; the rest
     * report UnsupportedType.
     */
    fun createBannerBidderAdapter(bannerBidderConfiguration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Interstitial and video bidders get the slot and consent directly. Banner bidders get them
     * bundled with the size in BannerBidderConfiguration.
     */
    fun createInterstitialBidderAdapter(bidSlot: BidSlot, consent: ConsentConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    fun createVideoBidderAdapter(bidSlot: BidSlot, consent: ConsentConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }
}
