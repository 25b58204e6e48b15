/*
 * Entry point for tracking events. notify returns at once, and a coroutine on the service's own
 * scope builds the payload and sends it. The default scope pairs a SupervisorJob with the IO
 * dispatcher, so one failing coroutine does not cancel the others.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val logCategory = Category("TRACKING")

/**
 * Fire and forget: the ad flow never waits on tracking, and a failed notification is only logged.
 * With tracking off nothing is sent.
 */
internal class NotifierService(
    private val notificationPayloadFactory: NotificationPayloadFactory,
    private val notifierRepository: NotifierRepository,
    private val trackingEnabled: Boolean,
    private val uuid: String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    fun notify(event: String, loadResult: InternalLoadResult, extras: Map<String, Any?> = emptyMap()) {
        if (!trackingEnabled) return
        // Each event gets its own coroutine, so events may reach the repository in a different
        // order than notify was called.
        scope.launch {
            val result = notifierRepository.notify(notificationPayloadFactory.build(event, loadResult, extras))
            if (result is Either.Error) {
                // The uuid given at construction prefixes the warning, tying it to one flow.
                XMediatorLogger.warning(logCategory) { "($uuid) Notification '$event' failed: ${result.error.message}" }
            }
        }
    }
}
