/*
 * Contract that ResolveWaterfall implements. Callers invoke it like a function with the auction's
 * bid result and custom properties, and a Failure means the waterfall itself could not be fetched.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult

/**
 * Resolves one load and returns on the caller's dispatcher.
 */
interface ResolveWaterfallInterface {
    suspend operator fun invoke(
        bidResult: BidResult,
        customProperties: CustomProperties,
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>
}
