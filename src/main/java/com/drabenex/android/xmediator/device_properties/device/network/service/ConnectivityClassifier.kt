/*
 * Classifies a legacy NetworkInfo as a NetworkType and returns it as a one-entry map, e.g.
 * {connection_type=WIFI}. The suppression covers the deprecated NetworkInfo API and the TYPE_*
 * constants.
 */
@file:Suppress("DEPRECATION")

package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.mapOf

internal object ConnectivityClassifier {
    fun getType(networkInfo: NetworkInfo?): Map<String, Any> = mapOf(
        when {
            // This check comes first, so a Wi-Fi network that is not connected still reports
            // UNAVAILABLE.
            networkInfo == null || !networkInfo.isConnected -> NetworkType.UNAVAILABLE
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            networkInfo.type == ConnectivityManager.TYPE_ETHERNET -> NetworkType.ETHERNET
            else -> NetworkType.UNKNOWN
        }
    )
}
