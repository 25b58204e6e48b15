/*
 * Server-side bidder whose only job is to supply a token, suspending until the network gives one
 * or fails.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface ServerBidderAdapter {
    /**
     * The token the server bids with.
     */
    suspend fun getToken(): Either<AdapterLoadError, String>
}
