/*
 * Tests the Chartboost adapter's own rules. These are parsing init params from a string map, the
 * singleton's one-delegate-per-location bookkeeping for interstitials, and the banner adapter's
 * re-cache after a failed show. Robolectric's main looper has to be drained with idle() before
 * posted Chartboost callbacks are delivered.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.os.Looper
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Robolectric for the params too: a rejected config is logged through android.util.Log.
@RunWith(RobolectricTestRunner::class)
class ChartboostRulesTest {

    @Test
    fun initParamsRejectMissingOrBadValues() {
        val good = mapOf("app_id" to "a", "app_signature" to "s", "init_timeout" to "5000")
        assertEquals(success(ChartboostInitParams("a", "s", false, 5000)),
            ChartboostInitParams.createFrom(good))
        // A whitespace-only app_signature counts as missing, and init_timeout must parse as a
        // whole number: "5000" gives 5000, but "5s" is rejected. A null map is rejected too.
        listOf(good - "app_id", good + ("app_signature" to " "), good + ("init_timeout" to "5s"), null).forEach {
            assertEquals(error(AdapterLoadError.InvalidConfiguration), ChartboostInitParams.createFrom(it))
        }
    }

    /**
     * Records only the two outcomes an interstitial request can have here: a load failure by name
     * or a cache of a location.
     */
    private class Delegate : ChartboostAdapterDelegate() {
        val events = mutableListOf<String>()
        override fun onAdFailedToLoad(errorName: String) { events += errorName }
        override fun didCacheInterstitial(location: String) { events += "cached $location" }
    }

    @Test
    fun oneDelegatePerLocation() {
        val first = Delegate()
        val second = Delegate()
        val other = Delegate()
        ChartboostSingleton.requestInterstitialAd("loc", first)
        // A second delegate for a location that is already held is refused with ALREADY_LOADED
        // rather than queued, so it never gets the later cache callback.
        ChartboostSingleton.requestInterstitialAd("loc", second) // while the first is pending
        ChartboostSingleton.requestInterstitialAd("loc2", other)
        // Draining the looper delivers the posted didCacheInterstitial for loc and loc2. Only the
        // delegate holding each location receives it.
        shadowOf(Looper.getMainLooper()).idle()
        ChartboostSingleton.requestInterstitialAd("loc", second) // while the first is loaded
        assertEquals(listOf("cached loc"), first.events)
        assertEquals(listOf("ALREADY_LOADED", "ALREADY_LOADED"), second.events)
        assertEquals(listOf("cached loc2"), other.events)
        // Once the first lets go, the location is free again (its ad is still cached).
        ChartboostSingleton.removeDelegate("loc", second)
        ChartboostSingleton.removeDelegate("loc", first)
        ChartboostSingleton.requestInterstitialAd("loc", second)
        // No idle runs before this check, so "cached loc" can't come from a newly posted cache
        // callback. The ad still cached for loc is reported straight away.
        assertEquals(listOf("ALREADY_LOADED", "ALREADY_LOADED", "cached loc"), second.events)
    }

    @Test
    fun bannerRecachesOnlyOnceWhenShowKeepsFailing() {
        var loaded = 0
        val adapter = ChartboostBannerAdapter(RuntimeEnvironment.getApplication(), ChartboostLoadParams("loc"), BannerSize.Phone)
        adapter.loadListener = object : LoadableListener {
            override fun onLoaded() { loaded++ }
            override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {}
        }
        adapter.load()
        shadowOf(Looper.getMainLooper()).idle()
        // Idling after each failure delivers the re-cache's posted onAdCached before the next
        // failure. So a second failure that re-cached again would push loaded to 3.
        repeat(2) {
            // Calls the adapter's listener directly with a show error, because
            // ChartboostBanner.show here always reports a null error.
            adapter.Listener().onAdShown(ChartboostShowEvent(), ChartboostShowError(ChartboostShowError.Code.INTERNAL))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, loaded) // the load and one re-cache
    }
}
