/*
 * Fetches the mediation waterfall for a request. The domain WaterfallRequest is turned into a
 * WaterfallRequestDTO, sent through WaterfallApi, and the reply is converted with toWaterfall.
 * handleRequest wraps the whole chain, so callers always get an Either holding either an HttpError
 * or a Waterfall, never an exception.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.utils.handleRequest

/**
 * The response is mapped inside handleRequest, so a malformed one becomes an HttpError.
 */
internal class WaterfallRepositoryDefault(private val waterfallApi: WaterfallApi) : WaterfallRepository {
    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> =
        handleRequest { waterfallApi.getWaterfall(WaterfallRequestDTO.from(waterfallRequest)).toWaterfall() }
}
