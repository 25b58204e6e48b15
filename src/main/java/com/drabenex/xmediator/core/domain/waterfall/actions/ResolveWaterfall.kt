/*
 * Turns a bid result into a loaded ad. It builds a waterfall request, fetches the waterfall from
 * the repository, then loads the instances one at a time through AdapterLoader until one succeeds.
 * Request building and fetching run on the IO dispatcher, while the loop and the result building
 * run on the caller's dispatcher. Request latency and the winner go to StatsRepository. A single
 * InternalLoadResult is sent with the load notification and also returned beside the adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.impressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

private val logCategory = Category("WATERFALL")

/**
 * Requests the waterfall and tries its instances in order until one loads. Every resolved
 * waterfall, fill or no fill, is reported as a "load" notification.
 */
internal class ResolveWaterfall(
    private val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val waterfallRepository: WaterfallRepository,
    private val adapterLoader: AdapterLoader,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val uuid: String,
    private val notifierService: NotifierService,
    private val populateExtrasEnabled: Boolean,
) : ResolveWaterfallInterface {

    override suspend fun invoke(
        bidResult: BidResult,
        customProperties: CustomProperties,
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success> {
        val request = withContext(dispatchers.IO) { waterfallRequestFactory.build(bidResult, customProperties) }
        // Started after the build, so the recorded request latency covers only the repository
        // call.
        val requestStart = timeProvider.nowInMilliseconds()
        val response = withContext(dispatchers.IO) { waterfallRepository.find(request) }
        // Recorded before the response is checked, so failed requests are counted too.
        statsRepository.addWaterfallRequest(placementId, timeProvider.nowInMilliseconds() - requestStart)
        val waterfall = when (response) {
            is Either.Error -> {
                XMediatorLogger.info(logCategory) { "($uuid) Waterfall request failed: ${response.error.message}" }
                // Returning here sends no load notification and records no waterfall result.
                return Either.Error(ResolveWaterfallResult.Failure(response.error))
            }
            is Either.Success -> response.value
        }

        val results = mutableListOf<InternalInstanceResult>()
        var winner: WaterfallAdapterConfiguration? = null
        var adapter: Any? = null
        // The confidence clock starts after the response arrives, so it measures only instance
        // loading time. For example, with confidenceThreshold 0.5 and confidenceTimeout 2000, an
        // instance of confidence 0.3 reached 2500 ms in is skipped, while one of confidence 0.7 is
        // still tried.
        val start = timeProvider.nowInMilliseconds()
        // The check runs only between instances, so a load that is already running is never cut
        // short.
        for (instance in waterfall.instances) {
            // Once confidenceTimeout ms have passed, instances below the confidence threshold are
            // skipped and left out of the results.
            if (instance.confidence < waterfall.confidenceThreshold &&
                timeProvider.nowInMilliseconds() - start >= waterfall.confidenceTimeout
            ) continue
            // Instances load strictly in waterfall order, one at a time. The first success stops
            // the loop, so results hold at most one Success, and it is always the last entry.
            val (latency, loaded) = adapterLoader.load(instance)
            when (loaded) {
                is Either.Error -> results += InternalInstanceResult.Failure(instance.toInstanceInformation(), loaded.error, latency)
                is Either.Success -> {
                    results += InternalInstanceResult.Success(instance.toInstanceInformation(), latency)
                    winner = instance
                    adapter = loaded.value
                    break
                }
            }
        }

        // Built even when nothing fills. In that case instances holds only failures, winner is
        // null, and the null winner is passed to the imported impressionTimeout extension.
        val loadResult = InternalLoadResult(
            waterfallId = waterfall.id,
            instances = results,
            lifecycleId = waterfall.lifecycleId,
            extras = if (populateExtrasEnabled) mapOf("ad_type" to request.adType.value) else emptyMap(),
            stats = request.stats,
            customProperties = customProperties,
            notifyParams = waterfall.notifyParams,
            adConfiguration = AdConfiguration(autoRefresh = waterfall.autoRefresh, impressionTimeout = winner.impressionTimeout),
        )
        // Only a fill adds a waterfall result; the name and ecpm are those of the configuration
        // that loaded.
        winner?.let { statsRepository.addWaterfallResult(StatsWaterfallResult(placementId, it.name, it.ecpm)) }
        XMediatorLogger.debug(logCategory) { "($uuid) Waterfall ${waterfall.id} resolved, winner: ${winner?.name}" }
        // The notification is sent before returning and carries the same loadResult the caller
        // receives.
        notifierService.notify("load", loadResult)
        // A no-fill is still a Success, with a null adapter.
        return Either.Success(ResolveWaterfallResult.Success(adapter, loadResult))
    }
}
