/*
 * Flattens InitResult for Unity into a success flag and an error string.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitResult

/**
 * error names the failure, null on success.
 */
data class InitResultDto(val success: Boolean, val error: String?)

/**
 * An error's text is its toString, e.g. RequestFailed gives "RequestFailed".
 */
fun InitResult.toDto(): InitResultDto = when (this) {
  InitResult.Success -> InitResultDto(success = true, error = null)
  is InitResult.Error -> InitResultDto(success = false, error = toString())
}
