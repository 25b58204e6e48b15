/*
 * Per-ad tracking front end. The ad flow marks the load and show times, and each notify method
 * passes an event name plus timing extras to NotifierService, which sends them asynchronously.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * Sends the events of one loaded ad. onLoad and onShow only record when they happened; each event
 * carries the milliseconds since then (null before the mark).
 */
internal class AdNotifier(
    private val loadResult: InternalLoadResult,
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) {
    /**
     * Volatile, so a mark set on one thread is seen by notify on another.
     */
    @Volatile
    private var loadTime: Long? = null
    @Volatile
    private var showTime: Long? = null

    fun onLoad() {
        loadTime = timeProvider.nowInMilliseconds()
    }

    fun onShow() {
        showTime = timeProvider.nowInMilliseconds()
    }

    fun notifyImpression() = notify("impression")

    fun notifyClick() = notify("click")

    /**
     * The show error's message goes under the key error, next to the timing marks.
     */
    fun notifyImpressionError(showError: ShowError) = notify("impression_error", mapOf("error" to showError.message))

    fun notifyEarnedReward() = notify("reward")

    private fun notify(event: String, extras: Map<String, Any?> = emptyMap()) {
        val now = timeProvider.nowInMilliseconds()
        // For example, a load at 1000 and a click at 4500 give time_since_load 3500. An unset mark
        // is sent as a null value, not a missing key.
        val marks = mapOf(
            "time_since_load" to loadTime?.let { now - it },
            "time_since_show" to showTime?.let { now - it },
        )
        // On a key clash the extras win, since they are added after the marks.
        notifierService.notify(event, loadResult, marks + extras)
    }
}
