/*
 * Holds the result of initialization: the session, partners, init and auction timeouts, stats, and
 * optional retry and economic-area settings.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.consent.EconomicArea

data class InitResponse(
    val sessionId: String,
    val partners: List<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: Stats,
    val retryLoad: RetryLoad?,
    val economicArea: EconomicArea?,
)
