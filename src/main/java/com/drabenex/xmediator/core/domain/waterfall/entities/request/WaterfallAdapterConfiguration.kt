/*
 * Describes one waterfall adapter instance, converts it to instance information, and reads an
 * optional impression timeout from its params.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
) {
    companion object {
        const val CONFIDENCE_NONE = -1
        const val CONFIDENCE_LOW = 10
        const val CONFIDENCE_MEDIUM = 20
        const val CONFIDENCE_HIGH = 30
    }

    /**
     * Drops params, timeout and confidence.
     */
    fun toInstanceInformation(): InternalInstanceInformation =
        InternalInstanceInformation(id, name, classname, ecpm, notifyParams)
}

const val IMPRESSION_TIMEOUT_KEY = "impression_timeout"
const val DEFAULT_IMPRESSION_TIMEOUT = 50L

/**
 * Callable on a null receiver; the value is turned into a string and then parsed, so 120 or "120"
 * give 120, while a missing key, a null configuration or "1.5" give 50.
 */
val WaterfallAdapterConfiguration?.impressionTimeout: Long
    get() = this
        ?.params
        ?.get(IMPRESSION_TIMEOUT_KEY)?.toString()
        ?.toLongOrNull() ?: DEFAULT_IMPRESSION_TIMEOUT
