/*
 * Suspending source of the Device snapshot that every notification payload carries.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface DeviceProvider {
    suspend fun get(): Device
}
