/*
 * Connection kinds; mapOf wraps one as a one-entry map, e.g. {connection_type=ETHERNET}.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class NetworkType { UNAVAILABLE, WIFI, MOBILE, ETHERNET, UNKNOWN }

internal fun mapOf(networkType: NetworkType): Map<String, Any> =
    kotlin.collections.mapOf(key(Key.CONNECTION_TYPE) to networkType.name)
