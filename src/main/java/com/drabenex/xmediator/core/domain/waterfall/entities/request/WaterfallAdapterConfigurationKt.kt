package com.drabenex.xmediator.core.domain.waterfall.entities.request

const val IMPRESSION_TIMEOUT_KEY = "impression_timeout"
const val DEFAULT_IMPRESSION_TIMEOUT = 50L

/**
 * A null config, a missing key or an unparsable value gives 50; "120" or 120 gives 120.
 */
val WaterfallAdapterConfiguration?.impressionTimeout: Long
    get() = this
        ?.params
        ?.get(IMPRESSION_TIMEOUT_KEY)?.toString()
        ?.toLongOrNull() ?: DEFAULT_IMPRESSION_TIMEOUT
