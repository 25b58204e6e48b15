package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * Timeouts in milliseconds, as sent by the server.
 */
data class InitParams(
    val initTimeout: Long,
    val auctionTimeout: Long,
)
