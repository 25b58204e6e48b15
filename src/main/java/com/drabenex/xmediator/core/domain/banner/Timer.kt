/*
 * One-shot countdown built on coroutines. schedule replaces any pending action, while pause and
 * resume freeze and continue the count.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

/**
 * Runs one scheduled action after its delay has elapsed while not paused. The countdown advances
 * in ticks of tickMillis, so a pause costs at most one tick. Cancelling the context's job stops it
 * for good; cancel() only drops the pending action.
 */
class Timer(
    context: CoroutineContext,
    private val tickMillis: Long = 1000L,
    private val label: String,
    private val uuid: String,
) {
    private val scope = CoroutineScope(context)
    private var job: Job? = null

    // Kept across cancel and schedule, so a timer paused in the background stays paused.
    @Volatile
    private var paused = false

    /**
     * E.g. delayMillis 2500 with 1000 ms ticks sleeps 1000, 1000 and then 500. A tick that ends
     * while the timer is paused is not counted, so it is run again.
     */
    fun schedule(delayMillis: Long, action: () -> Unit) {
        cancel()
        XMediatorLogger.debug { "$label ($uuid) scheduled in $delayMillis ms" }
        job = scope.launch {
            var remaining = delayMillis
            // A delay of zero or less skips the loop and fires right away.
            while (remaining > 0) {
                val step = min(tickMillis, remaining)
                delay(step)
                if (!paused) remaining -= step
            }
            // Cleared before the action runs, so an action that calls schedule does not cancel its
            // own coroutine.
            job = null
            XMediatorLogger.debug { "$label ($uuid) fired" }
            action()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }
}
