/*
 * Pairs a placement's network with its eCPM and maps it to a Room entity with a caller-supplied
 * timestamp and session counter.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.Locale

data class StatsWaterfallResult(
    val placementId: String,
    val network: String,
    val ecpm: Float
)

internal fun StatsWaterfallResult.toWaterfallResultEntity(
    timestamp: Long,
    sessionCounter: Long,
): WaterfallResultEntity {
    /**
     * Lowercasing with Locale.US keeps stored network names independent of the device locale.
     */
    return WaterfallResultEntity(
        placementId = placementId,
        network = network.lowercase(Locale.US),
        sessionCounter = sessionCounter,
        ecpm = ecpm,
        timestamp = timestamp
    )
}
