/*
 * On Android P and later, initialize installs StrictMode thread and VM policies that log each
 * violation as an error with its stack trace.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Build
import android.os.StrictMode
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

internal class StrictModeService {

    fun initialize() {

        // Penalty listeners taking an executor exist only from API 28, so older devices get no
        // policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // The thread policy applies to the thread calling initialize and enables every
            // available check.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyListener(
                        DirectExecutor(),
                        StrictMode.OnThreadViolationListener { violation ->
                            XMediatorLogger.error { "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}" }
                        }
                    )
                    .build()
            )

            // The VM policy is process-wide and covers only leaked activities, closeables, SQLite
            // objects and registrations.
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyListener(
                        DirectExecutor(),
                        StrictMode.OnVmViolationListener { violation ->
                            XMediatorLogger.error { "(StrictMode): VM policy violation: ${violation.stackTraceToString()}" }
                        }
                    )
                    .build()
            )
        }
    }

    /**
     * Runs each callback synchronously on the reporting thread.
     */
    private class DirectExecutor : Executor {
        override fun execute(r: Runnable) {
            r.run()
        }
    }
}
