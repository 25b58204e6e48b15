/*
 * Maps a throwable or stack to the first ErrorRule whose class-name prefix matches a frame, trying
 * rules in the repository's order.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.RulesRepository

class ErrorAttributionService(private val rulesRepository: RulesRepository) {
    fun findRelatedError(throwable: Throwable): ErrorRule? {
        var current: Throwable? = throwable
        var previous: Throwable? = null
        // Walks the cause chain from the outermost throwable, and the previous check stops a
        // throwable that is its own cause.
        while (current != null && current != previous) {
            val rule = findRelatedError(current.stackTrace)
            if (rule != null) {
                return rule
            }
            previous = current
            current = current.cause
        }
        return null
    }

    fun findRelatedError(stacktrace: Array<StackTraceElement>): ErrorRule? {
        // The topmost matching frame decides, so a vungle frame above an xmediator frame yields
        // vungle.
        for (stacktraceElement in stacktrace) {
            for (rule in rulesRepository.findAllRules()) {
                if (rule.terms.any { stacktraceElement.className.startsWith(it) }) {
                    return rule
                }
            }
        }
        return null
    }
}
