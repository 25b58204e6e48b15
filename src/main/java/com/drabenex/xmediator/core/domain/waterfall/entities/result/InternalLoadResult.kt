/*
 * Holds one waterfall load's outcome; success and the winner's position both come from the first
 * Success in the ordered instances list.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties

data class InternalLoadResult(
    internal val waterfallId: String,
    internal val instances: List<InternalInstanceResult>,
    internal val lifecycleId: String,
    internal val extras: Map<String, Any>,
    internal val stats: Map<String, Any>,
    internal val customProperties: CustomProperties,
    internal val notifyParams: Map<String, Any>?,
    internal val adConfiguration: AdConfiguration
) {

    val isSuccessful: Boolean =
        successResultOrNull() != null

    fun successResultOrNull(): InternalInstanceResult.Success? =
        instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()

    /**
     * Position is 1-based: if the first Success is the second entry, this is 2; it is null when no
     * entry is a Success.
     */
    val winnerInstancePosition: Int? =
        instances.withIndex().firstOrNull { it.value is InternalInstanceResult.Success }?.let { it.index + 1 }

}
