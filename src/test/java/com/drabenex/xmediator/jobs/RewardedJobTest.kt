/*
 * Drives a rewarded ad through load, show and dismissal, then checks the listener events, the
 * waterfall's ad_type and the notifications. The first wait in showRewarded ends on any listener
 * event, so show is called even after a failed load.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import com.drabenex.xmediator.core.api.Rewarded
import org.junit.Assert.assertEquals
import org.junit.Test

/** Loads a rewarded ad and shows it until it is dismissed; returns the ad and what its listener heard. */
fun JobTest.showRewarded(): Pair<Rewarded, Events> {
    val events = Events()
    val ad = Rewarded.create(activity, "rewarded", false, false).apply { setListener(events); load(null) }
    idleUntil { events.list.isNotEmpty() }
    ad.show(activity)
    idleUntil { "dismissed" in events.list }
    return ad to events
}

class RewardedJobTest : JobTest() {
    @Test
    fun loadsShowsRewardsAndTracks() {
        startServer()
        initialize()
        val (ad, events) = showRewarded()
        ad.destroy()
        // A destroyed ad can't be loaded again: this load must end in failedToLoad "Already
        // used.".
        ad.load(null)

        assertEquals(listOf("loaded chartboost", "showed", "impression chartboost", "reward", "dismissed",
            "failedToLoad Already used."), events.list)
        assertEquals("rew", server.requests(AdServer.WATERFALL).single().json()["ad_type"].asString)
        assertEquals(listOf("impression", "load", "reward"), server.notified(3))
    }
}
