package com.drabenex.xmediator.core.api.entities

sealed class InitResult {
    object Success : InitResult() {
        override fun toString(): String = "Success"
    }

    sealed class Error : InitResult() {
        object RequestFailed : Error() {
            override fun toString(): String = "RequestFailed"
        }
    }
}
