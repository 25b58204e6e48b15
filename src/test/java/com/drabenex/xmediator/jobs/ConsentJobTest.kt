/*
 * Checks that user properties and consent reach the init request, the Chartboost SDK and later
 * waterfall requests. Consent strings come from the app's default shared preferences, and consent
 * flags come from `InitSettings` or `XMediatorSdk`. `waterfallRequestOfAnInterstitialLoad` is
 * shared with other job tests. It loads one interstitial and returns the waterfall request body
 * that load produced, while `chartboostConsent` reads back by reflection what the Chartboost class
 * was given.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Loads (and destroys) one interstitial through the public API; returns the waterfall request it made. */
fun JobTest.waterfallRequestOfAnInterstitialLoad(): JsonObject {
    // The count before loading is the index of the request this load adds.
    val sent = server.requests(AdServer.WATERFALL).size
    var loaded = false
    val interstitial = Interstitial.create(activity, "interstitial", false, false)
    interstitial.setListener(object : Interstitial.Listener {
        override fun onLoaded(loadResult: LoadResult) { loaded = true }
        // Any load failure fails the calling test, with the error in its message.
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = fail("$loadError")
        override fun onShowed() {}
        override fun onDismissed() {}
        override fun onFailedToShow(showError: ShowError) {}
    })
    interstitial.load(null)
    idleUntil { loaded }
    interstitial.destroy()
    return server.requests(AdServer.WATERFALL)[sent].json()
}

class ConsentJobTest : JobTest() {
    /** What the Chartboost stand-in received through addDataUseConsent. */
    private fun chartboostConsent(field: String) = Chartboost::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)
        .let { it.javaClass.getDeclaredField("consent").apply { isAccessible = true }.get(it).toString() }

    @Test
    fun userPropertiesAndConsentReachTheRequestsAndChartboost() {
        val app = RuntimeEnvironment.getApplication()
        // "<package>_preferences" is the default shared preferences file; `commit` writes
        // synchronously, so the strings are there before the SDK initializes.
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABTCF_TCString", "tcf-string").putString("IABUSPrivacy_String", "1YYN").commit()
        startServer()
        // Consent `true, true` is expected to give Chartboost GDPR "BEHAVIORAL" and CCPA
        // "OPT_OUT_SALE".
        initialize(InitSettings(UserProperties("user-1"), ConsentInformation(true, true), null, null, false, false))

        assertEquals("user-1", server.requests(AdServer.INIT).single().json()["user_properties"].asJsonObject["user_id"].asString)
        assertEquals("BEHAVIORAL", chartboostConsent("gdpr"))
        assertEquals("OPT_OUT_SALE", chartboostConsent("ccpa"))

        XMediatorSdk.setUserProperties(UserProperties("user-2"))
        // A null second value leaves `do_not_sell` out of the request entirely, while
        // `has_user_consent` becomes false.
        XMediatorSdk.setConsentInformation(ConsentInformation(false, null))
        val request = waterfallRequestOfAnInterstitialLoad()
        assertEquals("user-2", request["user_properties"].asJsonObject["user_id"].asString)
        assertEquals(false, request["has_user_consent"].asBoolean)
        assertEquals(false, request.has("do_not_sell"))
        // The TCF and US privacy strings are read from preferences for each request, not only at
        // init.
        assertEquals("tcf-string", request["consent_string"].asString)
        assertEquals("1YYN", request["us_privacy_string"].asString)
    }
}
