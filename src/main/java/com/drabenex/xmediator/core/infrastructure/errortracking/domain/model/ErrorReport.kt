package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

/**
 * timestamp is in seconds; stacktrace holds the frames joined with "|".
 */
data class ErrorReport(
    val id: String,
    val timestamp: Long,
    val type: String,
    val component: String?,
    val threadCount: Int?,
    val message: String?,
    val stacktrace: String?,
    val toggles: Set<String>?,
)
