package com.drabenex.xmediator.core.domain.banner

/**
 * Values are stored as given, and no range checks are made here.
 */
data class RetryLoad(
    /**
     * Initial delay value
     */
    val initialDelay: Int,

    /**
     * Delay multiplier factor
     */
    val multiplier: Float,

    /**
     * Maximum delay value
     */
    val maxDelay: Int
)
