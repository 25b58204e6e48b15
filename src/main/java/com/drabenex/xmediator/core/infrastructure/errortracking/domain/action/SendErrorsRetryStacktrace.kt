/*
 * Builds the exception's stack frames as text, one per line, when invoked.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

internal class SendErrorsRetryStacktrace(
    private val e: Exception
) : () -> String {
    override fun invoke(): String = "Stacktrace: ${e.stackTrace.joinToString("\n")}"
}
