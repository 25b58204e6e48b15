/*
 * Flattens a ShowError into an integer type code plus a message for Unity, and adds the adapter
 * code and error name only for ShowFailed.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

data class ShowErrorDto(
  val errorType: Int,
  val message: String,
  val adapterErrorCode: Int?,
  val adapterErrorMessage: String?
)

fun ShowError.toDto(): ShowErrorDto =
  ShowErrorDto(
    errorType = toErrorType(),
    message = message,
    adapterErrorCode = (this as? ShowError.ShowFailed)?.adapterCode,
    adapterErrorMessage = (this as? ShowError.ShowFailed)?.errorName
  )

/**
 * The when is an expression with no else branch, so adding a ShowError subtype stops compilation
 * here until it is given a code.
 */
private fun ShowError.toErrorType(): Int = when (this) {
  ShowError.NotRequested -> 0
  ShowError.NoLongerAvailable -> 1
  ShowError.Loading -> 2
  is ShowError.ShowFailed -> 3
  ShowError.AlreadyUsed -> 4
}
