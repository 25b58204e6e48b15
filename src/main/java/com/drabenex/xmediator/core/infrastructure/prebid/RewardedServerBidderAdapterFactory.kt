/*
 * Rewarded server bidder adapter factory. It returns the network's video server adapter, or its
 * load error, exactly as the network produces it.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

class RewardedServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override fun create(serverBidderNetwork: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter> =
        serverBidderNetwork.createVideoServerBidderAdapter()
}
