/*
 * Exercises the Unity-facing `BannerProxy`, which handles banners by integer id through static
 * calls and reports back through a `UnityBannerListener`. The test creates and loads a banner,
 * shows it at the top, hides it and destroys it. Each step is checked on the views under the
 * activity's content frame. Every callback is recorded with its thread, so the test can also check
 * that none of them arrive on the main looper.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.banner.Banner.Companion.POSITION_BOTTOM
import com.drabenex.android.xmediator.unityproxy.banner.Banner.Companion.POSITION_TOP
import com.drabenex.android.xmediator.unityproxy.banner.BannerProxy
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebiddingResultsDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.xmediator.core.domain.banner.ViewVisibilityFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class BannerProxyJobTest : JobTest() {
    /** Unity's side: records each callback with the thread it arrived on. */
    private val calls = CopyOnWriteArrayList<Pair<Any, Thread>>()
    private val unity = object : UnityBannerListener {
        fun record(call: Any) { calls += call to Thread.currentThread() }
        override fun onNetworkImpression(loadResult: LoadResultDto) = record("networkImpression")
        override fun onImpression(impressionData: ImpressionDataDto) = record(impressionData)
        override fun onPrebiddingFinished(result: PrebiddingResultsDto) = record(result)
        override fun onLoaded(loadResult: LoadResultDto) = record(loadResult)
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) = record(loadError)
        override fun onFailedToShow(showError: ShowErrorDto) = record(showError)
        override fun onShowed() = record("showed")
        override fun onClicked() = record("clicked")
        override fun onDismissed() = record("dismissed")
    }

    @Test
    fun unityCreatesLoadsShowsHidesAndDestroysABanner() {
        startServer()
        initialize()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The banner's outer view among the content frame's children, or null when there is none
        // or more than one.
        val bannerView = { (0 until content.childCount).map { content.getChildAt(it) }.singleOrNull { it is ViewVisibilityFrameLayout } }

        // The returned id names this banner in every later proxy call.
        val id = BannerProxy.create(activity, "banner", 0, POSITION_BOTTOM, false, false, unity)
        BannerProxy.load(id, null)
        idleUntil { calls.any { it.first is LoadResultDto } }
        // Prebidding results come first, empty because the config has no client bidders, and the
        // load result comes second.
        assertEquals(PrebiddingResultsDto(emptyArray()), calls[0].first)
        assertEquals("chartboost", (calls[1].first as LoadResultDto).networkName)
        assertTrue(calls.none { it.second == Looper.getMainLooper().thread })
        assertEquals("banner", server.requests(AdServer.WATERFALL).single().json()["placement_id"].asString)
        // Once loaded, the banner is attached but stays `GONE` until it is shown.
        assertEquals(View.GONE, bannerView()!!.visibility)

        // Showing with a new position overrides the bottom position given at creation: for
        // `POSITION_TOP` the layout gravity becomes top and centered horizontally.
        BannerProxy.show(id, POSITION_TOP)
        idleUntil { bannerView()!!.visibility == View.VISIBLE }
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (bannerView()!!.layoutParams as FrameLayout.LayoutParams).gravity)
        BannerProxy.hide(id)
        idleUntil { bannerView()!!.visibility == View.GONE }
        BannerProxy.destroy(id)
        // Destroying the banner removes its view from the content frame.
        idleUntil { bannerView() == null }
    }
}
