/*
 * Result records of one auction. Each client entry keeps bidder name, slot, latency and a Bid or
 * an error. Each server entry keeps bidder name, latency and a token or an error.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The bids of one auction, in partner order and then slot order.
 */
data class BidResult(
    val clientBidResults: List<ClientBidResult>,
    val serverBidResults: List<ServerBidResult>,
)

/**
 * A client failure is recorded as an InstanceError, while a server failure stays an
 * AdapterLoadError.
 */
data class ClientBidResult(
    val configuration: ClientBidderConfiguration,
    val latency: Duration,
    val value: Either<InstanceError, Bid>,
)

/**
 * Identifies which bidder bid for which slot, so repeated bidders stay distinguishable by slot.
 */
data class ClientBidderConfiguration(
    val bidderName: String,
    val bidSlot: BidSlot,
)

/**
 * ecpm may be null when a bidder does not disclose it.
 */
data class Bid(val ecpm: Float?)

/**
 * A successful value is the server-bidding token.
 */
data class ServerBidResult(
    val bidderName: String,
    val latency: Duration,
    val value: Either<AdapterLoadError, String>,
)
