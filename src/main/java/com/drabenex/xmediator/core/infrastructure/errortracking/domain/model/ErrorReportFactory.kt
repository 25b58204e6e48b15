/*
 * Builds crash and ANR reports the same way; the two differ only in the type string and in where
 * the message and frames come from.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID

/**
 * Each report records the toggles active when the error happened.
 */
internal class ErrorReportFactory(private val timeProvider: TimeProvider) {

    fun createCrash(exception: Throwable, rule: ErrorRule): ErrorReport =
        create("crash", rule, exception.message, exception.stackTrace)

    fun createAnr(rule: ErrorRule, message: String?, stackTrace: Array<StackTraceElement>): ErrorReport =
        create("anr", rule, message, stackTrace)

    /**
     * Each call gets a fresh random UUID as its id, so two reports of the same error never share
     * one. threadCount is the number of active threads in the current thread's group at creation.
     * Frames are joined using each frame's toString form.
     */
    private fun create(type: String, rule: ErrorRule, message: String?, stackTrace: Array<StackTraceElement>) =
        ErrorReport(
            id = UUID.randomUUID().toString(),
            timestamp = timeProvider.nowInSeconds(),
            type = type,
            component = rule.component,
            threadCount = Thread.activeCount(),
            message = message,
            stacktrace = stackTrace.joinToString("|"),
            toggles = XMediatorToggles.all,
        )
}
