/*
 * Groups one waterfall's ordered adapter configurations with its confidence threshold and timeout,
 * autorefresh time, notification parameters, id and lifecycle id.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

data class Waterfall(
    val id: String,
    val lifecycleId: String,
    val instances: List<WaterfallAdapterConfiguration>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutorefreshTime,
    val notifyParams: Map<String, Any>?
)
