/*
 * Runs interstitials through the public API: load, show and dismiss, rejected calls in the wrong
 * state, and an ad that disappears from the network after loading. `Events` turns fullscreen
 * callbacks into strings in arrival order. `notified` waits for the server's notifications and
 * sorts their event names, because they are sent concurrently.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import com.chartboost.sdk.Chartboost
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import org.junit.Assert.assertEquals
import org.junit.Test

/** Records the fullscreen callbacks in order, as short strings. */
class Events : Interstitial.Listener, Rewarded.Listener {
    val list = mutableListOf<String>()
    /**
     * Kept apart from `list`, so the event order checks are not affected by prebidding.
     */
    var prebid: PrebiddingResults? = null
    override fun onLoaded(loadResult: LoadResult) { list += "loaded ${loadResult.networkName}" }
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { list += "failedToLoad $loadError" }
    override fun onPrebiddingFinished(result: PrebiddingResults) { prebid = result }
    override fun onShowed() { list += "showed" }
    override fun onImpression(impressionData: ImpressionData) { list += "impression ${impressionData.networkName}" }
    override fun onDismissed() { list += "dismissed" }
    override fun onFailedToShow(showError: ShowError) { list += "failedToShow $showError" }
    override fun onEarnedReward() { list += "reward" }
}

/** The events of the first count notifications the server received, sorted (they are sent concurrently). */
fun AdServer.notified(count: Int) = await(AdServer.NOTIFY, count, 5000).map { it.json()["event"].asString }.sorted()

class InterstitialJobTest : JobTest() {
    @Test
    fun loadsShowsDismissesAndRejectsMisuse() {
        startServer()
        initialize()
        val events = Events()
        val ad = Interstitial.create(activity, "interstitial", false, false).apply { setListener(events) }

        // A show before any load fails with "Not requested.", and a show while loading fails with
        // "Is loading.".
        ad.show(activity)
        ad.load(null)
        ad.show(activity)
        idleUntil { "loaded chartboost" in events.list }
        ad.show(activity)
        idleUntil { "dismissed" in events.list }
        // After one show, both show and load fail with "Already used.".
        ad.show(activity)
        ad.load(null)
        ad.destroy()
        assertEquals(listOf("failedToShow Not requested.", "failedToShow Is loading.", "loaded chartboost", "showed",
            "impression chartboost", "dismissed", "failedToShow Already used.", "failedToLoad Already used."), events.list)

        // An ad the network dropped after loading: show fails and the impression error is tracked.
        events.list.clear()
        val dropped = Interstitial.create(activity, "interstitial", false, false).apply { setListener(events); load(null) }
        idleUntil { events.list.isNotEmpty() }
        (Chartboost::class.java.getDeclaredField("interstitials").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        dropped.show(activity)
        assertEquals(listOf("loaded chartboost", "failedToShow No longer available."), events.list)

        assertEquals(listOf("itt", "itt"), server.requests(AdServer.WATERFALL).map { it.json()["ad_type"].asString })
        // Sorted order of two loads, one impression and one impression error.
        assertEquals(listOf("impression", "impression_error", "load", "load"), server.notified(4))
        val error = server.requests(AdServer.NOTIFY).single { it.json()["event"].asString == "impression_error" }
        assertEquals("No longer available.", error.json().getAsJsonObject("extras")["error"].asString)
    }
}
