/*
 * HTTP failures with a message; toString returns that message, so interpolation prints e.g.
 * "Socket timeout."
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    object SocketTimeout : HttpError() {
        override val message: String = "Socket timeout."
    }

    data class Unexpected(override val message: String) : HttpError()

    abstract val message: String

    override fun toString(): String = message
}
