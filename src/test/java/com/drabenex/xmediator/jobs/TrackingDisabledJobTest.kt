package com.drabenex.xmediator.jobs

import adserver.AdServer
import com.drabenex.xmediator.core.api.Rewarded
import org.junit.Assert.assertEquals
import org.junit.Test

/** The server turns tracking off: the same ad flow sends no notification. */
class TrackingDisabledJobTest : JobTest() {
    @Test
    fun sendsNoNotifications() {
        startServer(serverConfig(toggles = "\"xmediator_tracking_disabled\""))
        initialize()
        val events = Events()
        val ad = Rewarded.create(activity, "rewarded", false, false).apply { setListener(events); load(null) }
        idleUntil { events.list.isNotEmpty() }
        ad.show(activity)
        idleUntil { "dismissed" in events.list }

        assertEquals(listOf("loaded chartboost", "showed", "impression chartboost", "reward", "dismissed"), events.list)
        assertEquals(0, server.await(AdServer.NOTIFY, 1, 1000).size)
    }
}
