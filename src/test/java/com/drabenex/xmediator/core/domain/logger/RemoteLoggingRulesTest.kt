/*
 * Runs RemoteLoggingAppenderWrapper against a local AdServer acting as the logger host. With no
 * logging preferences stored, nothing is sent. Once levels and categories are written to shared
 * preferences and update re-reads them, lines at or above the least severe listed level are sent
 * for any category.
 */
package com.drabenex.xmediator.core.domain.logger

import adserver.AdServer
import android.content.Context
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteLoggingRulesTest {
    @Test
    fun nothingIsSentWithoutThePreferencesThenTheLowestLevelAndAnyCategoryPass() {
        val server = AdServer("{}").apply { start(0) }
        // The host is set before the wrapper is built and used, so every send targets this server.
        HostSupplier.loggerHost = server.url()
        val app = RuntimeEnvironment.getApplication()
        val wrapper = RemoteLoggingAppenderWrapper(SharedPreferencesLoggerRepository(app, "user-1", "app-key"))
        wrapper.update()
        // Sent before any preferences exist; the final assertions show it never arrives.
        wrapper.sendLog(Category("INIT"), Level.ERROR, "before")

        // An empty category set means every category; of several levels the least severe counts.
        app.getSharedPreferences("com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE).edit()
            .putStringSet("levels", setOf("error", "info")).putStringSet("categories", emptySet()).commit()
        wrapper.update()
        // DEBUG is below INFO, the least severe of error and info, so only the next two lines go
        // out.
        wrapper.sendLog(Category("AD-LOAD"), Level.DEBUG, "debug line")
        wrapper.sendLog(Category("AD-LOAD"), Level.INFO, "info line")
        wrapper.sendLog(Category("BANNER"), Level.WARN, "warn line")

        // After the two expected requests arrive, a short pause gives an unexpected third one time
        // to show up before the server stops.
        server.await(AdServer.LOG, 2, 5_000)
        Thread.sleep(300)
        server.stop()
        val lines = server.requests(AdServer.LOG).map { it.body }
        // Sorting makes the check independent of the order in which the lines were sent.
        assertEquals(listOf("info line", "warn line"), lines.map { it.substringAfter("session= ") }.sorted())
        // Each body starts with level, category, app key and user id, taken from the repository's
        // constructor arguments.
        assertEquals(lines.toString(), 1, lines.count { it.startsWith("WARN [BANNER] app=app-key user=user-1 ") })
    }
}
