/*
 * Reuses showRewarded with xmediator_tracking_disabled among the server toggles. The listener
 * still gets all five events, and await(NOTIFY, 1, 1000) must stay empty through its whole
 * one-second wait.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import org.junit.Assert.assertEquals
import org.junit.Test

/** The server turns tracking off: the same ad flow sends no notification. */
class TrackingDisabledJobTest : JobTest() {
    @Test
    fun sendsNoNotifications() {
        startServer(serverConfig(toggles = "\"xmediator_tracking_disabled\""))
        initialize()
        val (_, events) = showRewarded()

        assertEquals(listOf("loaded chartboost", "showed", "impression chartboost", "reward", "dismissed"), events.list)
        assertEquals(0, server.await(AdServer.NOTIFY, 1, 1000).size)
    }
}
