/*
 * Creates a client bidder for one ad format from a ClientBidderNetwork, a bid slot and the consent
 * settings. Failures come back as an AdapterLoadError, for example UnsupportedType from a network
 * that does not bid on that format.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

/**
 * Creates the client bidder of one ad format.
 */
interface BidderAdapterFactory {
    suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter>
}
