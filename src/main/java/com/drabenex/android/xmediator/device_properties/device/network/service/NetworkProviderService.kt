/*
 * Keeps a live snapshot of the connection type and link bandwidth, fed by the system's
 * default-network callbacks. initialize gets the ConnectivityManager and registers the inner
 * ConnectivityCallback. Its handlers build a whole new map and pass it through infoMapLambda to
 * replace infoMap. getInfoMap returns the latest snapshot, and close unregisters the callback.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.android.xmediator.device_properties.domain.mapOf

internal class NetworkProviderService : PropertyProvider {

    /**
     * Written from the callback thread and read by getInfoMap's caller; the map is swapped whole
     * and never mutated, so a reader sees either the old or the new snapshot.
     */
    @Volatile
    private var infoMap: Map<String, Any> =
        mapOf(key(Key.CONNECTION_TYPE) to NetworkType.UNAVAILABLE.name)

    private val infoMapLambda: (Map<String, Any>) -> Unit = { map -> infoMap = map }

    private val connectivityCallback by lazy {
        ConnectivityCallback(infoMapLambda)
    }

    @SuppressLint("MissingPermission")
    override fun initialize(application: Application) {
        connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Must follow the assignment above, because the callback reads connectivityManager once
        // events arrive.
        connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        return infoMap
    }

    override fun close() {
        // Throws if initialize never ran (lateinit unset) or the callback is not registered; both
        // are ignored, so close can be called in any state.
        try {
            connectivityManager.unregisterNetworkCallback(connectivityCallback)
        } catch (e: Exception) {
            // Nothing to report here
        }
    }

    private lateinit var connectivityManager: ConnectivityManager

    inner class ConnectivityCallback(private val map: ((Map<String, Any>) -> Unit)) :
        NetworkCallback() {

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {

            // The bandwidth entries are added after the classifier's entries, so on a shared key
            // the bandwidth value wins.
            val infoMap = ConnectivityClassifier.getType(connectivityManager.activeNetworkInfo) + mapOf(
                key(Key.DOWNSTREAM) to capabilities.linkDownstreamBandwidthKbps,
                key(Key.UPSTREAM) to capabilities.linkUpstreamBandwidthKbps
            )

            map(infoMap)
        }

        override fun onLost(network: Network) {
            map(mapOf(NetworkType.UNAVAILABLE))
        }
    }

}
