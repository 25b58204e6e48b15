/*
 * Assembles the request body for one error upload by converting each piece of context into its
 * wire DTO and wrapping the stored report as the error field.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfoDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

internal class ErrorMessageBuilder {
    /**
     * Holds no state, so one instance can serve any number of reports. Both app and sdk are
     * derived from appDetails. A null userProperties is handed to UserPropertiesDto.from, whose
     * result fills the non-null user_properties map.
     */
    fun build(
        errorReport: ErrorReport,
        appDetails: AppDetails,
        sessionId: String,
        device: Device,
        appStatus: AppStatus,
        userProperties: UserProperties?,
        test: Boolean,
        verbose: Boolean,
    ): ErrorReportRequestDto = ErrorReportRequestDto(
        app = appDetails.toAppInfoDto(),
        sdk = appDetails.toSdkInfoDto(),
        test = test,
        verbose = verbose,
        sessionId = sessionId,
        device = DeviceDTO.from(device),
        appStatus = AppStatusDTO.from(appStatus),
        userProperties = UserPropertiesDto.from(userProperties),
        error = ErrorDetailsDto.from(errorReport),
    )
}
