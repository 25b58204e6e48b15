/*
 * Gson-bound wire forms of a waterfall response and its instances, each turned into its domain
 * entity by its own mapping method. toWaterfall runs every instance through
 * toWaterfallAdapterConfiguration, so the instance list becomes the waterfall's adapter
 * configurations in the same order. Nullable JSON fields are resolved to defaults while mapping,
 * so notifyParams is the only field passed on as it came.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration.Companion.CONFIDENCE_NONE
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.google.gson.annotations.SerializedName

/**
 * Missing confidence values give CONFIDENCE_NONE, a missing confidence_timeout 0, and an
 * auto_refresh that is missing or not positive gives no autorefresh.
 */
internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("instances") val instances: List<WaterfallInstanceDTO>,
    @SerializedName("confidence_threshold") val confidenceThreshold: Int?,
    @SerializedName("confidence_timeout") val confidenceTimeout: Long?,
    @SerializedName("auto_refresh") val autoRefresh: Long?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
) {
    /**
     * Example: auto_refresh 30000 gives Milliseconds(30000). A value of 0 or -5 fails takeIf and,
     * like a missing value, gives Never.
     */
    fun toWaterfall() = Waterfall(
        id = waterfallId,
        lifecycleId = lifecycleId,
        instances = instances.map { it.toWaterfallAdapterConfiguration() },
        confidenceThreshold = confidenceThreshold ?: CONFIDENCE_NONE,
        confidenceTimeout = confidenceTimeout ?: 0L,
        autoRefresh = autoRefresh?.takeIf { it > 0 }?.let { AutorefreshTime.Milliseconds(it) } ?: AutorefreshTime.Never,
        notifyParams = notifyParams,
    )
}

/**
 * timeout is in milliseconds.
 */
internal data class WaterfallInstanceDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("confidence") val confidence: Int?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
) {
    /**
     * Missing params become an empty map, so adapters never receive null there. A timeout of 3000
     * becomes a three-second Duration. A missing confidence falls back to CONFIDENCE_NONE, the
     * same default the response threshold uses.
     */
    fun toWaterfallAdapterConfiguration() = WaterfallAdapterConfiguration(
        id = id,
        name = name,
        classname = classname,
        params = params.orEmpty(),
        ecpm = ecpm,
        timeout = Duration.fromMilliseconds(timeout),
        confidence = confidence ?: CONFIDENCE_NONE,
        notifyParams = notifyParams,
    )
}
