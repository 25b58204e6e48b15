/*
 * Turns an ANR into a stored error report: the factory builds the report from the rule, message
 * and stack frames, and the repository persists it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReportFactory

class SaveAnr internal constructor(
    private val repository: ErrorReportsRepository,
    private val errorReportFactory: ErrorReportFactory,
) {
    /**
     * The report is built and saved within this call, so it is stored before execute returns.
     */
    fun execute(rule: ErrorRule, message: String?, stackTrace: Array<StackTraceElement>) {
        repository.save(errorReportFactory.createAnr(rule, message, stackTrace))
    }
}
