package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.dto.AppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.SdkInfoDto
import com.google.gson.annotations.SerializedName

/**
 * One stored error report with the context of the init request around it.
 */
class ErrorReportRequestDto(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("error") val error: ErrorDetailsDto,
)
