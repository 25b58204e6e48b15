/*
 * Builds one AdNotifier per successful load result and hands it the shared NotifierService and
 * clock. Each loaded ad therefore keeps its own load and show marks.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

class AdNotifierProvider internal constructor(
    private val notifierService: NotifierService,
    private val timeProvider: TimeProvider,
) {
    /**
     * Null when no instance filled; then no ad events are sent.
     */
    internal fun get(loadResult: InternalLoadResult): AdNotifier? =
        if (loadResult.isSuccessful) AdNotifier(loadResult, notifierService, timeProvider) else null
}
