/*
 * Runs the Unity proxy end to end. It initializes through XMediatorSdkProxy with Unity's init
 * settings, updates user properties and consent, then creates, loads, shows and destroys an
 * Interstitial. Every callback goes into one list in arrival order, so the final assertEquals
 * checks their order, their values and the thread they ran on. The INIT and WATERFALL request
 * bodies that AdServer recorded then show which settings reached which request.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto
import com.drabenex.android.xmediator.unityproxy.dto.NetworkInitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebiddingResultsDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.Interstitial
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test

class UnityBridgeJobTest : JobTest() {
    /**
     * Callbacks can append while the test thread polls size through idleUntil, so the list must
     * allow concurrent reads and writes.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private fun record(event: Any) {
        // Main-thread events are prefixed rather than dropped. The expected list holds only
        // unprefixed values, so any callback that ran on the main looper's thread makes the final
        // assertion fail.
        events.add(if (Thread.currentThread() == Looper.getMainLooper().thread) "on main thread: $event" else event)
    }

    private val listener = object : UnityInterstitialListener {
        override fun onPrebiddingFinished(result: PrebiddingResultsDto) = record(result)
        // Records a Kotlin Pair so the expected entry "chartboost" to 2.5f compares by value.
        override fun onLoaded(loadResult: LoadResultDto) = record(loadResult.networkName to loadResult.ecpm)
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) = record(loadError)
        override fun onFailedToShow(showError: ShowErrorDto) = record(showError)
        override fun onShowed() = record("showed")
        override fun onImpression(impressionData: ImpressionDataDto) = record(impressionData)
        override fun onClicked() = record("clicked")
        override fun onDismissed() = record("dismissed")
    }

    @Test
    fun unityInitializesAndShowsAnInterstitialThroughTheProxy() {
        startServer()
        XMediatorSdkProxy.initialize(activity, "app-key",
            InitSettingsDto(false, false, "unity-1", arrayOf("interstitial"), UserPropertiesDto("user-1"), ConsentInformationDto(true, null)),
            object : UnityInitCallback { override fun onComplete(initResult: InitResultDto) = record(initResult) },
            object : UnityMediationCallback { override fun onComplete(mediationResult: MediationResultDto) = record(mediationResult) })
        // Both init callbacks, InitResultDto and MediationResultDto, must arrive before the
        // properties change, or the INIT request could already carry the updated values.
        idleUntil { events.size == 2 }
        // These changes come after init and before load. So INIT carries user-1, and the waterfall
        // carries user-2, with ConsentInformationDto(false, true) becoming has_user_consent false
        // and do_not_sell true.
        XMediatorSdkProxy.setUserProperties(UserPropertiesDto("user-2"))
        XMediatorSdkProxy.setConsentInformation(ConsentInformationDto(false, true))
        val interstitial = Interstitial()
        interstitial.create(activity, "interstitial", false, false, listener)
        interstitial.load(null)
        // Four means the two init results plus the empty prebidding results and the load result.
        idleUntil { events.size == 4 }
        interstitial.show(activity)
        // Chartboost.showInterstitial posts didDisplayInterstitial and didDismissInterstitial in
        // one task, so dismissed arrives without any user action.
        idleUntil { "dismissed" in events }
        interstitial.destroy()

        assertEquals(listOf(InitResultDto(true, null), MediationResultDto(arrayOf(NetworkInitResultDto("chartboost", true, null))),
            PrebiddingResultsDto(emptyArray()), "chartboost" to 2.5f, "showed", ImpressionDataDto("interstitial", "chartboost", 2.5f), "dismissed"), events)
        val init = server.requests(AdServer.INIT).single().json()
        // The third InitSettingsDto argument must appear as sdk.client_version in the INIT body.
        assertEquals("unity-1", init["sdk"].asJsonObject["client_version"].asString)
        assertEquals("user-1", init["user_properties"].asJsonObject["user_id"].asString)
        val waterfall = server.requests(AdServer.WATERFALL).single().json()
        assertEquals("user-2", waterfall["user_properties"].asJsonObject["user_id"].asString)
        assertEquals(false, waterfall["has_user_consent"].asBoolean)
        assertEquals(true, waterfall["do_not_sell"].asBoolean)
    }
}
