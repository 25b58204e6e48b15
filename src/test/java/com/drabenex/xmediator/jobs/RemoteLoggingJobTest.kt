/*
 * Checks remote logging: levels and categories stored in the Unity logging preferences decide
 * which log lines are posted to the logger host, which `startServer` points at the in-process
 * server.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.content.Context
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class RemoteLoggingJobTest : JobTest() {
    @Test
    fun logLinesAtTheLevelAndInTheCategoriesArePostedToTheLoggerHost() {
        // What the Unity side stores to turn remote logging on.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE)
            .edit().putStringSet("levels", setOf("info")).putStringSet("categories", setOf("init")).commit()
        startServer()
        initialize()

        // The "Mediation initialization finished" line comes late in initialization, so once it
        // has been posted, the earlier lines have been posted too.
        idleUntil { server.requests(AdServer.LOG).any { "Mediation initialization finished" in it.body } }
        val lines = server.requests(AdServer.LOG).map { it.body }
        assertTrue(lines.any { it.startsWith("INFO [INIT] app=app-key") && "Initialization succeeded" in it })
        // Debug lines ("Init request: ...") and other categories stay local.
        assertTrue(lines.toString(), lines.all { Regex("(INFO|WARN|ERROR) \\[INIT] .*").matches(it) })
    }
}
