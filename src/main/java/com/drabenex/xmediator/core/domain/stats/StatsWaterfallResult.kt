package com.drabenex.xmediator.core.domain.stats

/**
 * One network's ECPM for a placement, taken from a waterfall.
 */
data class StatsWaterfallResult(
    val placementId: String,
    val network: String,
    val ecpm: Float
)
