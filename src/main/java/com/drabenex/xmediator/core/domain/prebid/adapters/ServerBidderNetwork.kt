/*
 * Declares a network that can initialize and also supply server-bidder adapters for banner,
 * interstitial and video, each returned as an Either so callers branch on Error or Success.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface ServerBidderNetwork : InitializableNetwork {

    /**
     * Every factory defaults to UnsupportedType, so implementers override only the formats they
     * support.
     */
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }
}
