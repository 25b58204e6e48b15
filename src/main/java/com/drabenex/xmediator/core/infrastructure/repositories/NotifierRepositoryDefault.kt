/*
 * Posts a notification payload to the notifier API after converting it to its DTO. handleRequest
 * turns the outcome into an Either, with Unit on success since the reply carries nothing the
 * caller uses.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDTO
import com.drabenex.xmediator.core.utils.handleRequest

internal class NotifierRepositoryDefault(private val notifierApi: NotifierApi) : NotifierRepository {
    override suspend fun notify(payload: NotificationPayload): Either<HttpError, Unit> =
        handleRequest { notifierApi.notify(NotificationPayloadDTO.from(payload)) }
}
