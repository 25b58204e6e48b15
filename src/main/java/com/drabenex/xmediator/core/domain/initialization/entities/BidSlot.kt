package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * One slot a client bidder bids for, as configured by the server.
 */
data class BidSlot(
    val bidID: String,
    val adType: AdType,
    val bidType: BidType,
)
