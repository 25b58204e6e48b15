/*
 * Checks that an uncaught crash whose stack points into SDK code is saved under the cache dir,
 * sent to the errors endpoint on the next initialize, and then deleted.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ErrorTrackingJobTest : JobTest() {
    @Test
    fun aCrashInSdkCodeIsSavedThenSentOnTheNextInitializeAndDeleted() {
        // Crash tracking is on by default; with ANR tracking off it alone installs the handler and sends reports.
        startServer(serverConfig(), "xmediator_anr_tracking_disabled")
        initialize()
        val crash = IllegalStateException("boom")
        // A frame in the SDK's package is what marks this crash as SDK code.
        crash.stackTrace = arrayOf(StackTraceElement("com.drabenex.xmediator.core.api.Interstitial", "show", "Interstitial.kt", 21))
        // Joining waits until the thread has died and the crash handler has written its report.
        Thread { throw crash }.apply { start(); join() }
        val reports = File(activity.cacheDir, "xmediator-errors")
        assertEquals(1, reports.list()!!.size)
        assertTrue(server.requests(AdServer.ERRORS).isEmpty())

        // Clearing `initResult` makes the next `initialize` wait for a new result instead of
        // returning at once.
        initResult = null
        initialize()

        val error = server.await(AdServer.ERRORS, 1, 10_000).single().json()["error"].asJsonObject
        assertEquals("crash", error["type"].asString)
        assertEquals("xmediator", error["component"].asString)
        assertEquals("boom", error["message"].asString)
        // Deletion follows the upload asynchronously, so the test polls for it.
        idleUntil { reports.list()!!.isEmpty() }
    }
}
