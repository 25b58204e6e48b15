/*
 * Builds a line from the wrapped exception's message when it is invoked.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

internal class SendErrorsRetryErrorMessage(
    private val e: Exception
) : () -> String {
    override fun invoke(): String = "Error: ${e.message}"
}
