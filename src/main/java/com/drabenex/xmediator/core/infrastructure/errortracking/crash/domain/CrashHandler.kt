/*
 * Becomes the process-wide uncaught exception handler once enable runs. It saves crashes whose
 * cause chain matches an ErrorRule, then forwards every crash to whatever handler was installed
 * before.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class CrashHandler(
    private val saveCrash: SaveCrash,
    private val errorAttributionService: ErrorAttributionService
) : Thread.UncaughtExceptionHandler {

    private var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = null

    internal fun enable() {
        installCrashTracker()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            val rule = errorAttributionService.findRelatedError(exception)
            if (rule != null) {
                saveCrash.execute(exception, rule)
            }
        } catch (e: Throwable) {
            // A failure while attributing or saving still forwards the original exception, and the
            // return keeps it from being forwarded twice.
            defaultExceptionHandler?.uncaughtException(thread, exception)
            return
        }
        defaultExceptionHandler?.uncaughtException(thread, exception)
    }

    private fun installCrashTracker() {
        // The handler is captured before being replaced so crashes keep reaching it; if there was
        // none, nothing is forwarded.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        XMediatorLogger.info(Category.init) {
            "Crash tracker initialized"
        }
    }
}
