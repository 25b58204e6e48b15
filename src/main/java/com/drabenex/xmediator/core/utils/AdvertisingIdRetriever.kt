/*
 * Holds two prebuilt advertising id lookup log messages, and a log method that sends a lazily
 * built message to XMediatorLogger at debug level under the default category.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal val AdvertisingIdLookupFailedMessage = AdvertisingIdRetrieverLogMessage { "Advertising id lookup failed" }
internal val AdvertisingIdLookupDoneMessage = AdvertisingIdRetrieverLogMessage { "Advertising id lookup done" }

internal class AdvertisingIdRetriever {
    fun log(message: () -> String) {
        XMediatorLogger.debug(message = message)
    }
}
