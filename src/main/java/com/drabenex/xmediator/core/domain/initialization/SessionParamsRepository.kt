/*
 * Declares the mutable per-session state kept after initialization, along with a filter for
 * bidding partners.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

interface SessionParamsRepository {
    var sessionId: String
    var initParams: InitParams
    var partners: List<Partner>
    var retryLoad: RetryLoad
    var statsParams: StatsParams

    /**
     * Returns the client-bidding and server-bidding partners in their existing order, dropping
     * mediation and client-aggregator partners. It reads partners on every call.
     */
    fun getBiddingPartners(): List<Partner> = partners
        .filter { it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.SERVER_BIDDING }
}
