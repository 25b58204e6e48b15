/*
 * Impression details reported for a placement; from builds them out of a load result.
 */
package com.drabenex.xmediator.core.api.entities

data class ImpressionData(
    val placementId: String,
    val networkName: String,
    val ecpm: Float,
) {
    companion object {
        /**
         * Null when the load result has no winning instance.
         */
        internal fun from(loadResult: LoadResult, placementId: String): ImpressionData? {
            // A missing field on either side yields null, e.g. a network name with a null ecpm.
            val networkName = loadResult.networkName ?: return null
            val ecpm = loadResult.ecpm ?: return null
            return ImpressionData(placementId, networkName, ecpm)
        }
    }
}
