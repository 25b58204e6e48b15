/*
 * Uploads stored error reports in the background. execute returns at once. If the send-to-API
 * toggle is on, it launches one coroutine on the given scope that loads all reports, reads device
 * and app status once, then builds and posts each report in turn. Each report is handled on its
 * own, so one failure does not stop the rest.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends every stored report and deletes each one once sent. A failed report stays on disk for the
 * next initialization when retry is on, and is dropped otherwise.
 */
internal class SendErrors(
    private val scope: CoroutineScope,
    private val repository: ErrorReportsRepository,
    private val errorMessageBuilder: ErrorMessageBuilder,
    private val errorReportsApi: ErrorReportsApi,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
    private val test: Boolean,
    private val verbose: Boolean,
) {
    fun execute() {
        // The toggle is read when execute is called; turning it off later does not stop a run
        // already launched.
        if (!XMediatorToggles.isSendReportsToApiEnabled) return
        scope.launch {
            val reports = repository.findAll()
            // With nothing stored, the device and app status providers are never called.
            if (reports.isEmpty()) return@launch
            // Read once per run and shared by all reports, so each report carries the state at
            // send time, not the state when the error happened.
            val device = deviceProvider.get()
            val appStatus = appStatusProvider.get()
            reports.forEach { report ->
                try {
                    // Session id and user properties are read again for each report, so a value
                    // that changes mid-loop shows in the later reports.
                    errorReportsApi.send(
                        errorMessageBuilder.build(
                            report,
                            appDetails,
                            sessionParamsRepository.sessionId,
                            device,
                            appStatus,
                            userPropertiesService.userProperties,
                            test,
                            verbose,
                        )
                    )
                    // Reached only when send returned normally, which for this API means a 2xx
                    // reply.
                    repository.delete(report)
                } catch (e: Exception) {
                    XMediatorLogger.warning(Category.init, SendErrorsRetryErrorMessage(e))
                    XMediatorLogger.debug(Category.init, SendErrorsRetryStacktrace(e))
                    if (!XMediatorToggles.isSendReportsRetryEnabled) repository.delete(report)
                }
            }
        }
    }
}
