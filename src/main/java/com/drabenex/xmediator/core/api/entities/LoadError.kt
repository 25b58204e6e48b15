/*
 * Why a load failed; toString returns the message, so a LoadError prints as its text.
 */
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    object NoFill : LoadError() {
        override val message: String = "No fill."
    }

    object AlreadyUsed : LoadError() {
        override val message: String = "Already used."
    }

    data class RequestFailed(val httpError: HttpError) : LoadError() {
        /**
         * Built on each read, e.g. "Request failed. Socket timeout."
         */
        override val message: String
            get() = "Request failed. ${httpError.message}"
    }

    abstract val message: String

    override fun toString(): String = message
}
