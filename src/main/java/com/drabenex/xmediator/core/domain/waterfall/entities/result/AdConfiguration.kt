package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime

/**
 * impressionTimeout is in milliseconds.
 */
data class AdConfiguration(
    val autoRefresh: AutorefreshTime,
    val impressionTimeout: Long?,
)
