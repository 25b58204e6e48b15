/*
 * Flattens a domain NotificationPayload into the JSON body posted to the notify endpoint. from
 * copies the session and placement fields and reuses the shared app, sdk, device and user property
 * DTOs. It takes the waterfall and lifecycle ids, notify params and instances from the load
 * result, converting each instance with NotifiedInstanceDTO.from in the order the instances were
 * attempted.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.google.gson.annotations.SerializedName

/**
 * One shape for every event; notify_params are echoed back as the server sent them. extras holds
 * the load result's extras plus the event's own values.
 */
internal data class NotificationPayloadDTO(
    @SerializedName("event") val event: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
    @SerializedName("instances") val instances: List<NotifiedInstanceDTO>,
    @SerializedName("extras") val extras: Map<String, Any?>,
) {
    companion object {
        /**
         * adType is sent as its wire value string, the same one waterfall requests use. Extras are
         * merged with Map plus, so when a key is in both maps the event's value wins: load extras
         * {k: 1} plus event extras {k: 2} send k as 2.
         */
        fun from(payload: NotificationPayload) = NotificationPayloadDTO(
            event = payload.event,
            sessionId = payload.sessionId,
            placementId = payload.placementId,
            adType = payload.adType.value,
            app = payload.appDetails.toAppInfoDto(),
            sdk = payload.appDetails.toSdkInfoDto(),
            device = DeviceDTO.from(payload.device),
            userProperties = UserPropertiesDto.from(payload.userProperties),
            waterfallId = payload.loadResult.waterfallId,
            lifecycleId = payload.loadResult.lifecycleId,
            notifyParams = payload.loadResult.notifyParams,
            instances = payload.loadResult.instances.map { NotifiedInstanceDTO.from(it) },
            extras = payload.loadResult.extras + payload.extras,
        )
    }
}

/**
 * latency is in milliseconds; error is null for the instance that loaded.
 */
internal data class NotifiedInstanceDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
    @SerializedName("success") val success: Boolean,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String?,
) {
    companion object {
        /**
         * success follows the subtype, and latency is converted from Duration to whole
         * milliseconds. A Failure's AdapterLoadError is sent as its toString text, and a Success
         * sends a null error.
         */
        fun from(result: InternalInstanceResult) = NotifiedInstanceDTO(
            id = result.information.id,
            name = result.information.name,
            classname = result.information.classname,
            ecpm = result.information.ecpm,
            notifyParams = result.information.notifyParams,
            success = result is InternalInstanceResult.Success,
            latency = result.latency.inMilliseconds(),
            error = (result as? InternalInstanceResult.Failure)?.error?.toString(),
        )
    }
}
