/*
 * Non-suspending factory. From a ServerBidderNetwork it returns the adapter that supplies the
 * server-bidding token, or an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

/**
 * Creates the server bidder of one ad format.
 */
interface ServerBidderAdapterFactory {
    fun create(serverBidderNetwork: ServerBidderNetwork): Either<AdapterLoadError, ServerBidderAdapter>
}
