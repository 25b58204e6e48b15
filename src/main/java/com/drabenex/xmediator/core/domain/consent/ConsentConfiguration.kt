package com.drabenex.xmediator.core.domain.consent

/**
 * The consent a bidder receives: the enriched consent as it is.
 */
typealias ConsentConfiguration = CMPEnrichedConsent
