/*
 * Checks that, with the historic-stats toggle on, a later interstitial waterfall request carries
 * the stored winner's CPM, its counters and the device properties.
 */
package com.drabenex.xmediator.jobs

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsJobTest : JobTest() {
    @Test
    fun historicStatsAndDevicePropertiesGoIntoLaterWaterfallRequests() {
        startServer(serverConfig(), "xmediator_historic_stats_enabled")
        initialize()

        // The historic store opens in the background; each load's winner is stored once it is open.
        var stats = JsonObject()
        // Each pass calls waterfallRequestOfAnInterstitialLoad again and keeps its stats. A pass
        // without historic_cpm_last makes idleUntil try again until the 30_000 limit runs out.
        idleUntil(30_000) {
            stats = waterfallRequestOfAnInterstitialLoad()["stats"].asJsonObject
            stats.has("historic_cpm_last")
        }
        assertEquals(2.5, stats["historic_cpm_last"].asDouble, 0.0)
        assertTrue(stats["historic_impression_count"].asInt >= 1)
        assertTrue(stats["lifecycle_count"].asInt >= 1)
        assertTrue(stats["request_count"].asInt >= 1)
        assertTrue(stats.has("software_os_version") && stats.has("connection_type"))
    }
}
