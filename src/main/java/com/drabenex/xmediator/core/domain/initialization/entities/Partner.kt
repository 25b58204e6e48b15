package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * bidSlots maps a placement id to the slots this partner bids for on that placement.
 */
data class Partner(
    val name: String,
    val classname: String,
    val mode: PartnerMode,
    val params: Map<String, Any>,
    val bidSlots: Map<String, List<BidSlot>>,
)
