/*
 * Fetches the initialization response for a request; failures come back as an HttpError, such as
 * SocketTimeout, rather than as a response.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest

internal interface InitializationRepository {
    suspend fun find(request: InitializationRequest): Either<HttpError, InitResponse>
}
