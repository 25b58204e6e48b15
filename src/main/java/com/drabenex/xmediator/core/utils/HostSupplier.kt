/*
 * Holds the mutable base hosts used for API requests and for remote log delivery.
 */
package com.drabenex.xmediator.core.utils

internal object HostSupplier {
    @JvmStatic
    var host = "https://api.adserver.example"
    @JvmStatic
    var loggerHost = "https://logs.collector.solarwinds.com"
}
