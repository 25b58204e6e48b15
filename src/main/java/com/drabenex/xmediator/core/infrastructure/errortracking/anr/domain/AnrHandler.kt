/*
 * Polls every 500 ms on one background thread, starting at once, whether the system lists this
 * app's uid as not responding. When it does, it attributes the main thread's current stack to an
 * ErrorRule and hands that to SaveAnr. previousStackTrace and stackTraceSent are touched only by
 * detectorRunnable, which the single-thread executor runs one at a time. Nothing runs until enable
 * is called.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AnrHandler(
    context: Context,
    private val errorAttributionService: ErrorAttributionService,
    private val saveAnr: SaveAnr
) {
    private val applicationContext = context.applicationContext
    private val appUid = Process.myUid()

    private val scheduledExecutorService: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private var previousStackTrace: Array<StackTraceElement>? = null

    private var stackTraceSent = false
    private val detectorRunnable = Runnable {
        // Exceptions are swallowed because scheduleAtFixedRate cancels all later runs of a task
        // that throws.
        try {
            val reason =
                retrieveActivityManager().processesInErrorState?.firstOrNull { it.uid == appUid }
            if (reason != null && reason.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                val stackTrace = Looper.getMainLooper().thread.stackTrace
                val rule = errorAttributionService.findRelatedError(stackTrace)
                if (!stackTrace.contentEquals(previousStackTrace) && rule != null) {
                    previousStackTrace = stackTrace
                    // Saves at most once per not-responding episode, because the flag clears only
                    // when a poll finds no such state. Later, different stacks in the same episode
                    // just update previousStackTrace.
                    if (!stackTraceSent) {
                        stackTraceSent = true
                        saveAnr.execute(rule, reason.shortMsg, stackTrace)
                    }
                }
            } else {
                stackTraceSent = false
            }
        } catch (e: Exception) {
        }
    }

    fun enable() {
        scheduledExecutorService.scheduleAtFixedRate(
            detectorRunnable,
            0,
            500,
            TimeUnit.MILLISECONDS
        )
    }

    private fun retrieveActivityManager(): ActivityManager {
        return (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    }

}
