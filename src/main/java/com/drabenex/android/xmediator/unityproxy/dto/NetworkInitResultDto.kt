package com.drabenex.android.xmediator.unityproxy.dto

/**
 * error is the failure's message, null on success.
 */
data class NetworkInitResultDto(val name: String, val success: Boolean, val error: String?)
