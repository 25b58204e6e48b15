/*
 * Assembles tracking payloads. Placement, ad type and app details are fixed at construction.
 * Session id, user properties and device are read again on every build. NotifierService calls
 * build inside its launched coroutine, so the device lookup never blocks the ad flow.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * userProperties is null until the app has supplied some. extras holds the timing marks and any
 * event-specific values.
 */
internal data class NotificationPayload(
    val event: String,
    val placementId: String,
    val adType: AdType,
    val sessionId: String,
    val appDetails: AppDetails,
    val userProperties: UserProperties?,
    val device: Device,
    val loadResult: InternalLoadResult,
    val extras: Map<String, Any?>,
)

/**
 * Takes the session id, user properties and device as they are when the event is sent.
 */
internal class NotificationPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
) {
    /**
     * Suspends for deviceProvider.get, so every payload carries a fresh device snapshot.
     */
    suspend fun build(event: String, loadResult: InternalLoadResult, extras: Map<String, Any?>) =
        NotificationPayload(
            event = event,
            placementId = placementId,
            adType = adType,
            sessionId = sessionParamsRepository.sessionId,
            appDetails = appDetails,
            userProperties = userPropertiesService.userProperties,
            device = deviceProvider.get(),
            loadResult = loadResult,
            extras = extras,
        )
}
