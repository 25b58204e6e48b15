/*
 * Closed set of creation, init and load failures. Only RequestFailed carries data: an optional
 * network code and subCode.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why an adapter or a network could not be created, initialized or loaded.
 */
sealed class AdapterLoadError {
    data class RequestFailed(val code: Int? = null, val subCode: String? = null) : AdapterLoadError()
    data object Timeout : AdapterLoadError()
    data object UnsupportedType : AdapterLoadError()
    data object InvalidConfiguration : AdapterLoadError()
    data object ReInitialization : AdapterLoadError()
}
