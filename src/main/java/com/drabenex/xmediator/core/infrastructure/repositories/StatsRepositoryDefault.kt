/*
 * Collects per-placement waterfall stats and answers getStats with one flat map of session
 * numbers, historic numbers from Room and device properties. Writes go to the in-memory store at
 * once, and once the database is ready they also go to Room on the given scope. initLocalStore
 * opens the database in the background; until it finishes, dao is null and stats are session-only.
 * Device properties appear only after initialize.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import android.app.Application
import android.content.Context
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.stats.toEcpmStatsMap
import com.drabenex.xmediator.core.domain.stats.toWaterfallResultEntity
import com.drabenex.xmediator.core.infrastructure.room.StatsDatabase
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultsDao
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Session stats live in memory; historic stats go to Room, where each process start is one
 * session counter. Timestamps come from the wall clock, as the pruning compares them with now.
 */
internal class StatsRepositoryDefault(
    private val context: Context,
    private val timeProvider: TimeProvider,
    private val sessionParamsRepository: SessionParamsRepository,
    private val propertyProviders: List<PropertyProvider>,
    private val scope: CoroutineScope,
) : StatsRepository {

    private val sessionStore = StatsSessionStore()
    /**
     * Guards initialize so the property providers are set up at most once, even under concurrent
     * calls.
     */
    private val providersInitialized = AtomicBoolean(false)
    private val localStoreStarted = AtomicBoolean(false)

    /**
     * Set once the database is open and the session counter is known.
     */
    @Volatile
    private var dao: WaterfallResultsDao? = null
    @Volatile
    private var sessionCounter = 0L

    override fun initialize(application: Application) {
        if (providersInitialized.compareAndSet(false, true)) {
            propertyProviders.forEach { it.initialize(application) }
        }
    }

    override fun initLocalStore() {
        // The toggle is checked before the flag, so a call made with the toggle off does not use
        // up the single start, and a later call can still open the store.
        if (!XMediatorToggles.statsLocalEnabled || !localStoreStarted.compareAndSet(false, true)) return
        scope.launch {
            val dao = StatsDatabase.build(context).waterfallResultsDao()
            // If every row is older than seven days, this empties the table and the counter below
            // starts again at 1.
            dao.deleteOutdatedResults(epochLimit = historicLimit())
            // Example: a last stored session of 4 makes this run session 5; an empty table gives
            // 1.
            sessionCounter = (dao.getLastSessionCount() ?: 0L) + 1
            // Published last, after the counter, so any thread that sees a non-null dao also sees
            // this run's counter.
            this@StatsRepositoryDefault.dao = dao
        }
    }

    override suspend fun getStats(placementId: String): Map<String, Any> {
        val stats = mutableMapOf<String, Any>()
        stats.putNonNull(
            mapOf(
                "request_count" to sessionStore.getRequestCount(placementId),
                "request_rtt_average" to sessionStore.getAverageRequestRoundTripLatency(),
            )
        )
        stats.putNonNull(sessionStore.getSuccessEcpms(placementId).toEcpmStatsMap(prefix = "session_"))
        val dao = dao
        if (XMediatorToggles.statsLocalEnabled && dao != null) {
            stats["lifecycle_count"] = dao.getLifecycleCount(sessionCounter, placementId)
            // Not a suspend query, so it must stay off the main thread.
            val ecpms = withContext(Dispatchers.IO) { dao.getEcpmsById(placementId, historicLimit()) }
            stats.putNonNull(ecpms.toEcpmStatsMap(prefix = "historic_"))
        }
        // Property providers are asked only after initialize has run, since they are set up there.
        if (XMediatorToggles.devicePropertiesEnabled && providersInitialized.get()) {
            val infoLevel = sessionParamsRepository.statsParams.infoLevel
            propertyProviders.forEach { stats.putAll(it.getInfoMap(infoLevel)) }
        }
        return stats
    }

    override fun addWaterfallRequest(placementId: String, latency: Long) {
        sessionStore.incrementRequestCount(placementId)
        sessionStore.addRequestRoundTripLatency(latency)
    }

    override fun addWaterfallResult(result: StatsWaterfallResult) {
        sessionStore.addSuccessEcpm(result.placementId, result.ecpm)
        // Before the store opens, results are kept only in memory and are never written to Room
        // later.
        val dao = dao ?: return
        if (XMediatorToggles.statsLocalEnabled) {
            // The timestamp and counter are taken here on the calling thread, so the later insert
            // records the moment of the result.
            val entity = result.toWaterfallResultEntity(timeProvider.nowInMilliseconds(), sessionCounter)
            scope.launch { dao.addResult(entity) }
        }
    }

    /**
     * Example: a now of 1_000_000_000 ms gives a limit of 395_200_000, since seven days are
     * 604_800_000 ms.
     */
    private fun historicLimit() = timeProvider.nowInMilliseconds() - RETENTION_MS

    private fun MutableMap<String, Any>.putNonNull(values: Map<String, Any?>) {
        values.forEach { (key, value) -> if (value != null) put(key, value) }
    }

    private companion object {
        val RETENTION_MS = TimeUnit.DAYS.toMillis(7)
    }
}
