package com.drabenex.xmediator.core.infrastructure.room

/**
 * One row of the network queries in WaterfallResultsDao; names match the selected columns.
 */
data class WaterfallNetwork(
    val network: String,
    val ecpm: Float,
    val sessionCounter: Long,
    val placementId: String,
)
