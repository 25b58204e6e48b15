/*
 * ResolveWaterfall adds one result per attempted instance, in waterfall order. Skipped instances
 * get no result, and only the last entry can be a Success.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The outcome of one attempted waterfall instance; latency covers adapter creation and load.
 */
sealed class InternalInstanceResult {
    abstract val information: InternalInstanceInformation
    abstract val latency: Duration

    data class Success(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
    ) : InternalInstanceResult()

    /**
     * error is sent in notifications as its toString text.
     */
    data class Failure(
        override val information: InternalInstanceInformation,
        val error: AdapterLoadError,
        override val latency: Duration,
    ) : InternalInstanceResult()
}
