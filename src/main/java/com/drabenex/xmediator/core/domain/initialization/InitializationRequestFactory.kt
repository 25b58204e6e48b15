/*
 * Assembles InitializationRequest values from fixed app settings plus device and app status read
 * at call time.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceProvider

/**
 * Builds a fresh snapshot of device and app status on every call; nulls pass through.
 */
internal class InitializationRequestFactory(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
) {
    /**
     * Suspends while both providers are read. test, verbose and appDetails are set at
     * construction, so every request from one factory shares them, while device and appStatus may
     * differ between calls. Placement ids and user properties come from the caller.
     */
    suspend fun build(userProperties: UserProperties?, placementIds: Set<String>?): InitializationRequest =
        InitializationRequest(
            appDetails = appDetails,
            test = test,
            verbose = verbose,
            placementIds = placementIds,
            device = deviceProvider.get(),
            appStatus = appStatusProvider.get(),
            userProperties = userProperties,
        )
}
