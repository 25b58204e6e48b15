/*
 * Failure occurs only when the waterfall could not be fetched; an empty or fully failed waterfall
 * is still a Success.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

sealed class ResolveWaterfallResult {
    /**
     * adapter is the loaded BannerAdapter or InterstitialAdapter, or null when no instance filled.
     */
    data class Success(val adapter: Any?, val loadResult: InternalLoadResult) : ResolveWaterfallResult()

    data class Failure(val httpError: HttpError) : ResolveWaterfallResult()
}
