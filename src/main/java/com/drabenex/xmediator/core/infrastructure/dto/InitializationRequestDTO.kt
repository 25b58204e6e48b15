/*
 * Builds the Gson-serialized body of the initialization request from the domain
 * InitializationRequest. from splits appDetails into separate app and sdk objects and copies the
 * flags directly. It delegates device, app status and user properties to their own mappers.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

/**
 * userProperties values are typed Any?, so Gson serializes each one by its runtime type.
 */
data class InitializationRequestDTO(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("placement_ids") val placementIds: List<String>?,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>
) {
    companion object {
        /**
         * placementIds stays null when the request has none rather than becoming an empty list. A
         * non-null collection is copied into a new List by toList.
         */
        fun from(initializationRequest: InitializationRequest): InitializationRequestDTO {
            return InitializationRequestDTO(
                app = initializationRequest.appDetails.toAppInfoDto(),
                sdk = initializationRequest.appDetails.toSdkInfoDto(),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                placementIds = initializationRequest.placementIds?.toList(),
                device = DeviceDTO.from(initializationRequest.device),
                appStatus = AppStatusDTO.from(initializationRequest.appStatus),
                userProperties = UserPropertiesDto.from(initializationRequest.userProperties)
            )
        }
    }
}
