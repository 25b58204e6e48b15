/*
 * Initialization outcome; RequestFailed is the only error case, held in a nested sealed class.
 */
package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    data object Success : InitResult()

    sealed class Error : InitResult() {
        data object RequestFailed : Error()
    }
}
