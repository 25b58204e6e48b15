/*
 * Log message that adds the AdvertisingIdRetriever tag to the wrapped text, building the string
 * only when invoked.
 */
package com.drabenex.xmediator.core.utils

internal class AdvertisingIdRetrieverLogMessage(
    private val message: () -> String
) : () -> String {
    override fun invoke(): String = "$TAG: ${message()}"

    companion object {
        private const val TAG = "AdvertisingIdRetriever"
    }
}
