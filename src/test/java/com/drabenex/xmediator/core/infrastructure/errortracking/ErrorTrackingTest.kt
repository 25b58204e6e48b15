/*
 * Tests crash capture and error report delivery, both against a file-backed repository with a
 * fixed clock. CrashHandler saves a report only when ErrorAttributionService matches the crash,
 * including its cause chain, to a component such as chartboost or xmediator. SendErrors posts
 * saved reports to a port where nobody listens, so every send fails. The test then checks whether
 * the failed report is kept or removed, depending on a toggle.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.AppStatusProvider
import com.drabenex.xmediator.core.domain.tracking.DeviceProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.api
import com.drabenex.xmediator.core.infrastructure.repositories.testApp
import com.drabenex.xmediator.core.infrastructure.repositories.testDevice
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorTrackingTest {
    /**
     * A fixed time keeps the timestamps of saved reports the same on every run.
     */
    private val clock = { 1000L }
    private val reports = FileErrorReportsRepository(RuntimeEnvironment.getApplication(), clock)

    /**
     * The exception's single stack frame is in the given class, and an optional cause can add
     * frames from another class; attribution goes by these class names.
     */
    private fun crash(frame: String, cause: Throwable? = null) =
        RuntimeException("boom", cause).apply { stackTrace = arrayOf(StackTraceElement(frame, "run", null, 1)) }

    // Nothing listens on port 1, so every send fails.
    private fun sendToNowhere() = runBlocking {
        // The runBlocking scope is passed in, and runBlocking waits for anything launched in it,
        // so sends finish before assertions.
        SendErrors(this, reports, ErrorMessageBuilder(), api("http://127.0.0.1:1/", ErrorReportsApi::class.java), testApp,
            UserPropertiesService(), SessionParamsRepositoryDefault,
            object : DeviceProvider { override suspend fun get() = testDevice },
            object : AppStatusProvider { override fun get() = AppStatus(true) }, false, false).execute()
    }

    @Test
    fun sdkCrashIsSavedAndAppCrashIsNot() {
        val handler = CrashHandler(SaveCrash(reports, ErrorReportFactory(clock)), ErrorAttributionService(DefaultRulesRepository()))
        val thread = Thread.currentThread()
        handler.uncaughtException(thread, crash("com.example.App"))
        // A frame only in the app's own package matches no component, so nothing is saved.
        assertEquals(emptyList<ErrorReport>(), reports.findAll())
        // The outer frame is the app's but the cause is in com.chartboost, so this crash is
        // attributed to chartboost.
        handler.uncaughtException(thread, crash("com.example.App", crash("com.chartboost.sdk.Ad")))
        handler.uncaughtException(thread, crash("com.drabenex.xmediator.core.api.Banner"))
        // Components are compared as a set, so the order of saving does not matter.
        assertEquals(setOf("chartboost", "xmediator"), reports.findAll().map { it.component }.toSet())
    }

    @Test
    fun failedReportIsKeptUnlessRetryIsDisabled() {
        reports.save(ErrorReport("r1", 1, "crash", "xmediator", 1, "boom", "a|b", null))
        sendToNowhere()
        // After the failed send, the report stays on disk.
        assertEquals(listOf("r1"), reports.findAll().map { it.id })
        XMediatorToggles.setToggles(setOf("xmediator_send_error_reports_retry_disabled"))
        sendToNowhere()
        // With the retry-disabled toggle, a failed send removes the report anyway.
        assertEquals(emptyList<ErrorReport>(), reports.findAll())
    }
}
