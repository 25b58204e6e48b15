package com.drabenex.xmediator.core.api.entities

/**
 * networkName and ecpm belong to the instance that filled; both are null when none did.
 */
data class LoadResult(
    val waterfallId: String,
    val lifecycleId: String,
    val networkName: String?,
    val ecpm: Float?,
    val extras: Map<String, Any>,
)
