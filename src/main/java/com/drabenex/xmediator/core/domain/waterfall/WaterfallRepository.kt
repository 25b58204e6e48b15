/*
 * Fetches the waterfall for a request, suspending until it arrives, and returns it or the
 * HttpError.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal interface WaterfallRepository {
    suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall>
}
