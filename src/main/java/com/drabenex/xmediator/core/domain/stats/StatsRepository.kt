/*
 * Source of the stats sent with waterfall requests. Callers record each request's latency and each
 * waterfall result, and getStats returns them per placement as a flat map.
 */
package com.drabenex.xmediator.core.domain.stats

import android.app.Application

interface StatsRepository {
    /**
     * Starts the device-property providers; later calls do nothing.
     */
    fun initialize(application: Application)

    /**
     * Opens the historic store when xmediator_historic_stats_enabled is set; returns at once.
     */
    fun initLocalStore()

    /**
     * Session, historic and device-property stats for a waterfall request; null values are left out.
     */
    suspend fun getStats(placementId: String): Map<String, Any>

    /**
     * Records one request for the placement. Its latency feeds that placement's stats.
     */
    fun addWaterfallRequest(placementId: String, latency: Long)

    fun addWaterfallResult(result: StatsWaterfallResult)
}
