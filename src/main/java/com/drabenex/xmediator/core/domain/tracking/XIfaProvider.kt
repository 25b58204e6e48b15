/*
 * Suspending source of the xifa value that Device carries beside ifa.
 */
package com.drabenex.xmediator.core.domain.tracking

/**
 * Gives the SDK's own install id, sent next to the advertising id.
 */
interface XIfaProvider {
    suspend fun get(): String
}
