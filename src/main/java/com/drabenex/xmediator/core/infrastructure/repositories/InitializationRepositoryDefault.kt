/*
 * Sends the init request and maps the reply to the domain response. handleRequest wraps both
 * steps, so any failure comes back on the Either's HttpError side.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.logger.LoggerRepository
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest

internal class InitializationRepositoryDefault(
    private val api: InitializationApi,
    private val logService: LoggerRepository,
) : InitializationRepository {

    /**
     * Mapping runs inside handleRequest, so a malformed response becomes an error, not a crash.
     * The server's toggles apply only once the response maps.
     */
    override suspend fun find(request: InitializationRequest): Either<HttpError, InitResponse> = handleRequest {
        // The domain request is converted to its DTO just before the call.
        val dto = api.initialize(InitializationRequestDTO.from(request))
        val response = dto.toInitResponse()
        // Missing toggles are passed as an empty collection, not skipped, so setInternalToggles is
        // called on every reply that maps.
        XMediatorToggles.setInternalToggles(dto.toggles.orEmpty())
        // Returned last, so the toggles are set before the caller sees the response.
        response
    }
}
