/*
 * Everything sent to initialize: app identity, flags, optional placement ids, device and app
 * status, and optional user properties, as built by InitializationRequestFactory.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device

data class InitializationRequest(
    val appDetails: AppDetails,
    val test: Boolean,
    val verbose: Boolean,
    val placementIds: Set<String>?,
    val device: Device,
    val appStatus: AppStatus,
    val userProperties: UserProperties?,
)
