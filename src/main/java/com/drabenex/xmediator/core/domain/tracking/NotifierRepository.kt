/*
 * Sends one built payload and returns an HttpError on failure. NotifierService only logs that
 * error.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either

internal interface NotifierRepository {
    suspend fun notify(payload: NotificationPayload): Either<HttpError, Unit>
}
