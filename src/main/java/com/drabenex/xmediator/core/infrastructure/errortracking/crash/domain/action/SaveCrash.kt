/*
 * Builds a crash report from a thrown exception and its rule and stores it straight away.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReportFactory

/**
 * Saves synchronously, so the report is on disk before the previous handler ends the process.
 */
class SaveCrash internal constructor(
    private val repository: ErrorReportsRepository,
    private val errorReportFactory: ErrorReportFactory,
) {
    /**
     * The report takes the exception's own message, which may be null, and the exception's own
     * stack frames, not the frames of the calling thread.
     */
    fun execute(exception: Throwable, rule: ErrorRule) {
        repository.save(errorReportFactory.createCrash(exception, rule))
    }
}
