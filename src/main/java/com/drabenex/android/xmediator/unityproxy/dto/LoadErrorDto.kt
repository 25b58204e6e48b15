/*
 * Flattens LoadError for Unity into a numeric type and its message.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

data class LoadErrorDto(val errorType: Int, val message: String)

/**
 * E.g. RequestFailed(SocketTimeout) gives type 1 with the message "Request failed. Socket
 * timeout."
 */
fun LoadError.toErrorDto(): LoadErrorDto = LoadErrorDto(errorType = toErrorType(), message = message)

/**
 * Like ShowError's codes, these are the only error kind errorType carries.
 */
private fun LoadError.toErrorType(): Int = when (this) {
  LoadError.NoFill -> 0
  is LoadError.RequestFailed -> 1
  LoadError.AlreadyUsed -> 2
}
