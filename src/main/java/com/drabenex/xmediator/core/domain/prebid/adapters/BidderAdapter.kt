/*
 * A client bidder. bid suspends until the network answers with a Bid or an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.Bid

interface BidderAdapter {
    suspend fun bid(): Either<AdapterLoadError, Bid>
}
