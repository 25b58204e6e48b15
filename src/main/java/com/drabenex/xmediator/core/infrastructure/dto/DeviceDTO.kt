/*
 * Serializable device description sent in API requests, with the JSON key names set by
 * @SerializedName annotations. from copies every field of a domain Device into the DTO one-to-one,
 * with no conversion, validation or defaulting.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

/**
 * Gson writes keys such as device_type, x_ifa and memory_threshold from the annotations, not from
 * the Kotlin property names. Renaming a property therefore leaves the JSON unchanged, but editing
 * an annotation changes the wire format.
 */
class DeviceDTO(
    @SerializedName("country") val country: String,
    @SerializedName("ua") val ua: String,
    @SerializedName("device_type") val deviceType: String,
    @SerializedName("orientation") val orientation: String,
    @SerializedName("make") val make: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osv: String,
    @SerializedName("osvr") val osvr: String,
    @SerializedName("hwv") val hwv: String,
    @SerializedName("h") val h: Int,
    @SerializedName("w") val w: Int,
    @SerializedName("ppi") val ppi: Int,
    @SerializedName("ifa") val ifa: String,
    @SerializedName("x_ifa") val xifa: String,
    @SerializedName("connection_type") val connectionType: String,
    @SerializedName("memory_total") val memoryTotal: Int,
    @SerializedName("memory_free") val memoryFree: Int,
    @SerializedName("memory_threshold") val memoryThreshold: Int,
) {

    companion object {
        /**
         * Uses named arguments for all nineteen fields, so a field added to Device needs a
         * matching constructor parameter and a line here before it is sent.
         */
        fun from(device: Device): DeviceDTO {
            return DeviceDTO(
                country = device.country,
                ua = device.ua,
                deviceType = device.deviceType,
                orientation = device.orientation,
                make = device.make,
                model = device.model,
                os = device.os,
                osv = device.osv,
                osvr = device.osvr,
                hwv = device.hwv,
                h = device.h,
                w = device.w,
                ppi = device.ppi,
                ifa = device.ifa,
                xifa = device.xifa,
                connectionType = device.connectionType,
                memoryTotal = device.memoryTotal,
                memoryFree = device.memoryFree,
                memoryThreshold = device.memoryThreshold,
            )
        }
    }
}
