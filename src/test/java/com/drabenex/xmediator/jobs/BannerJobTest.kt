/*
 * Drives a banner through the public `Banner` API against the in-process ad server, with
 * Robolectric's main looper clock advanced so the banner's timers fire. The first test loads, sees
 * an impression and a click, waits for the 1000 ms auto refresh and then destroys the banner. The
 * second test shows no-fill retries backing off and stopping while the process is in the
 * background. `runUntil` and `runFor` build on `JobTest.idleUntil`, and `RecordingBannerListener`
 * collects what the assertions read.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.chartboost.sdk.ChartboostBanner
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.ViewVisibilityFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** idleUntil with the main looper's clock running, as Banner's timers count on it. */
private fun JobTest.runUntil(condition: () -> Boolean) = idleUntil {
    // Advancing the looper clock by 10 ms on each pass is what lets delayed tasks come due; a
    // plain idle would run only tasks that are already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    condition()
}

/**
 * Waits until the uptime clock has moved `ms` forward; for example, `runFor(1500)` takes about 150
 * passes of 10 ms each.
 */
private fun JobTest.runFor(ms: Long) = SystemClock.uptimeMillis().let { start -> runUntil { SystemClock.uptimeMillis() >= start + ms } }

/** Records what a banner reports, as an app's listener would. */
private class RecordingBannerListener : Banner.Listener {
    val loaded = mutableListOf<LoadResult>()
    val failed = mutableListOf<LoadError>()
    /**
     * Uptime of each failure, used to measure the gaps between retries.
     */
    val failedAt = mutableListOf<Long>()
    val impressions = mutableListOf<ImpressionData>()
    var clicks = 0
    override fun onLoaded(loadResult: LoadResult) { loaded += loadResult }
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failed += loadError; failedAt += SystemClock.uptimeMillis() }
    override fun onImpression(impressionData: ImpressionData) { impressions += impressionData }
    override fun onClicked() { clicks++ }
}

class BannerJobTest : JobTest() {
    @Test
    fun loadsShowsTracksRefreshesAndDestroys() {
        startServer()
        initialize()
        val listener = RecordingBannerListener()
        // The "banner" placement in `serverConfig` has `auto_refresh` set to 1000 ms.
        val banner = Banner.create(activity, "banner", Banner.Size.Phone).apply { this.listener = listener }

        banner.load()
        idleUntil { listener.loaded.isNotEmpty() }
        assertEquals("chartboost", listener.loaded[0].networkName)
        assertEquals("banner", server.requests(AdServer.WATERFALL).single().json()["placement_id"].asString)
        // The outer view holds the size container, which holds the Chartboost adapter's view.
        val adapterView = ((banner.view as ViewVisibilityFrameLayout).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val chartboostBanner = adapterView.getChildAt(0) as ChartboostBanner

        // The impression needs looper time to pass, so this uses `runUntil` rather than
        // `idleUntil`.
        runUntil { listener.impressions.isNotEmpty() }
        assertEquals(ImpressionData("banner", "chartboost", 2.5f), listener.impressions[0])
        chartboostBanner.performClick()
        assertEquals(1, listener.clicks)
        // Notifications are sent off the main thread, so the test waits for three of them before
        // reading their events.
        server.await(AdServer.NOTIFY, 3, 5000)
        assertEquals(setOf("load", "impression", "click"), server.requests(AdServer.NOTIFY).map { it.json()["event"].asString }.toSet())

        // A second load comes only from the auto refresh, so it also makes a second waterfall
        // request.
        runUntil { listener.loaded.size == 2 }
        assertEquals(2, server.requests(AdServer.WATERFALL).size)
        // The refresh released the first Chartboost banner.
        assertEquals(null, chartboostBanner.parent)

        banner.destroy()
        assertThrows(IllegalStateException::class.java) { banner.view }
        // 1500 ms is longer than the 1000 ms refresh interval, so a refresh left running after
        // `destroy` would have added a waterfall request.
        runFor(1500)
        assertEquals(2, server.requests(AdServer.WATERFALL).size)
        assertEquals(2, listener.loaded.size)
    }
}

/**
 * Placement "unknown" is not in the server config, so every load gets no fill; `retry_load` there
 * has a 100 ms initial delay, a multiplier of 2 and a 400 ms maximum.
 */
class BannerRetryJobTest : JobTest() {
    @Test
    fun retriesNoFillWithBackoffAndPausesInTheBackground() {
        startServer()
        initialize()
        val listener = RecordingBannerListener()
        val banner = Banner.create(activity, "unknown", Banner.Size.Phone).apply { this.listener = listener }
        val waterfalls = { server.requests(AdServer.WATERFALL).size }
        val processState = { ProcessLifecycleOwner.get().lifecycle.currentState }

        banner.load()
        // Four failures are the first load plus three retries.
        runUntil { listener.failed.size == 4 }
        assertEquals(List(4) { LoadError.NoFill }, listener.failed)
        assertEquals("unknown", server.requests(AdServer.WATERFALL).last().json()["placement_id"].asString)
        // Each retry waits the previous delay times the multiplier: 100, 200, 400 ms.
        listener.failedAt.zipWithNext { a, b -> b - a }.forEachIndexed { i, gap -> assertTrue("gap $gap", gap >= 100L shl i) }

        // Stopping the only activity moves the process lifecycle to `CREATED`, which may take
        // looper time, hence the wait.
        controller.pause().stop()
        runUntil { processState() == Lifecycle.State.CREATED }
        // After a short settle, the count is taken; the 1500 ms that follow are well over the 400
        // ms maximum delay, so any retry made in the background would show.
        runFor(500)
        val inBackground = waterfalls()
        runFor(1500)
        assertEquals(inBackground, waterfalls())

        // Bringing the activity back resumes the process, and retries start again.
        controller.start().resume()
        runUntil { waterfalls() > inBackground }
        assertEquals(Lifecycle.State.RESUMED, processState())
        banner.destroy()
    }
}
