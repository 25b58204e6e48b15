/*
 * Splits AppDetails into the app and sdk JSON objects shared by waterfall requests and
 * notifications.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.google.gson.annotations.SerializedName

data class AppInfoDto(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("version") val version: String,
)

data class SdkInfoDto(
    @SerializedName("version") val version: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("client_version") val clientVersion: String?,
)

/**
 * packageName is sent under bundle_id and appVersion under version.
 */
fun AppDetails.toAppInfoDto(): AppInfoDto = AppInfoDto(appKey, packageName, appVersion)

/**
 * sdkVersion is sent as version, and clientVersion may be null.
 */
fun AppDetails.toSdkInfoDto(): SdkInfoDto = SdkInfoDto(sdkVersion, platform, clientVersion)
