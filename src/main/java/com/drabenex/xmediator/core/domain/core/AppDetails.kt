/*
 * Fixed identity of the app and the SDK; clientVersion may be absent.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
    val appKey: String,
    val platform: String,
    val sdkVersion: String,
    val packageName: String,
    val appVersion: String,
    val clientVersion: String?,
)
