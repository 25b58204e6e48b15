/*
 * Executor that runs commands on the main thread by posting them to the main looper.
 */
package com.drabenex.android.xmediator.unityproxy.executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Always posts to the main looper, never runs inline, even when called on the main thread.
 */
object MainThreadExecutor : Executor {
    override fun execute(command: Runnable) {
        // Posted commands run in the order they were posted.
        Handler(Looper.getMainLooper()).post(command)
    }
}
