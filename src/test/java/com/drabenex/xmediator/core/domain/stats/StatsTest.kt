/*
 * Tests two stats stores: StatsSessionStore's in-memory windows, and the historic stats that
 * StatsRepositoryDefault keeps in Room across process starts. HistoricStatsTest uses a movable
 * clock and a shared Job. After each step it joins that Job's children, so background database
 * writes finish before anything is read.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.room.StatsDatabase
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class StatsSessionStoreTest {
    @Test
    fun keepsLast100EcpmsAndLast10Latencies() {
        val store = StatsSessionStore()
        (1..101).forEach { store.addSuccessEcpm("p", it.toFloat()) }
        // 101 values go in and the oldest is dropped, leaving 2 through 101.
        assertEquals((2..101).map { it.toFloat() }, store.getSuccessEcpms("p"))
        (1..11).forEach { store.addRequestRoundTripLatency(it * 10L) }
        // Of latencies 10 through 110, the last ten are 20 through 110, and they average (20 +
        // 110) / 2 = 65.
        assertEquals(65L, store.getAverageRequestRoundTripLatency())
    }
}

@RunWith(RobolectricTestRunner::class)
class HistoricStatsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val job = Job()
    private var now = 1_700_000_000_000L

    /**
     * Waits only for children alive now, which is why it runs after each step that launches
     * writes.
     */
    private fun settle() = runBlocking { job.children.toList().joinAll() }

    // A process start.
    private fun start() = StatsRepositoryDefault(app, { now }, SessionParamsRepositoryDefault, emptyList(),
        CoroutineScope(job + Dispatchers.IO)).apply { initLocalStore(); settle() }

    @Test
    fun earlierSessionsCountAsHistoricOutdatedArePruned() {
        XMediatorToggles.setToggles(setOf("xmediator_historic_stats_enabled"))
        // The first process stores one result at cpm 1, and the second stores one at 3.
        start().addWaterfallResult(StatsWaterfallResult("p", "A", 1f))
        settle()
        val second = start()
        second.addWaterfallResult(StatsWaterfallResult("p", "B", 3f))
        settle()

        val stats = runBlocking { second.getStats("p") }
        assertEquals(1L, stats["lifecycle_count"])
        // Historic counts cover both stored results: two impressions with an average of (1 + 3) /
        // 2 = 2.
        assertEquals(2, stats["historic_impression_count"])
        assertEquals(2f, stats["historic_cpm_average"])

        // Eight days later, a new start prunes the old rows, so no session count is left.
        now += TimeUnit.DAYS.toMillis(8)
        start()
        // A separate database instance reads the same file directly.
        assertNull(runBlocking { StatsDatabase.build(app).waterfallResultsDao().getLastSessionCount() })
    }
}
