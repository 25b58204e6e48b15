package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One background thread, so commands run in the order they were posted.
 */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor()
