/*
 * Retrofit endpoint that posts one notification payload to notify; a failure surfaces as a thrown
 * exception.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDTO
import retrofit2.http.Body
import retrofit2.http.POST

internal interface NotifierApi {
    // The response body is ignored.
    @POST("notify")
    suspend fun notify(@Body payload: NotificationPayloadDTO)
}
