/*
 * Maps the server's retry settings onto the domain RetryLoad.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.google.gson.annotations.SerializedName

/**
 * Delays are in milliseconds and are copied unchecked.
 */
data class RetryLoadDTO(
    @SerializedName("initial_delay") val initialDelay: Int,
    @SerializedName("multiplier") val multiplier: Float,
    @SerializedName("max_delay") val maxDelay: Int,
) {
    /**
     * The arguments are positional, so reordering RetryLoad's parameters would swap the two Int
     * delays without any compile error.
     */
    fun toRetryLoad(): RetryLoad = RetryLoad(initialDelay, multiplier, maxDelay)
}
