/*
 * One bidder's prebid outcome: a success with an optional bid value, or a failure with its error.
 * Both carry the latency and custom extras.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class PrebidResult {
    data class SuccessResult(
        val bidderName: String,
        val bidId: String,
        val latency: Duration,
        val value: Float?,
        val customExtras: Map<String, String>,
    ) : PrebidResult()

    data class FailureResult(
        val bidderName: String,
        val bidId: String,
        val latency: Duration,
        val error: InstanceError,
        val customExtras: Map<String, String>,
    ) : PrebidResult()
}
