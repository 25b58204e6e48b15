/*
 * Base for the job tests: each test starts an `AdServer` with a JSON config, points the SDK's
 * hosts and toggles at it and brings up a Robolectric activity. It then initializes `XMediatorSdk`
 * and polls until callbacks land. `startServer` must come before `initialize`, because
 * `initialize` uses `activity`. `initResult` and `mediationResult` are filled by the SDK's
 * callbacks. `serverConfig` and `chartboostInstances` build the shared config, and `stopServer`
 * shuts the server down after every test.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Adapter class name the config gives for the Chartboost partner and its instances.
 */
const val CHARTBOOST = "com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork"

/** Instances of one Chartboost ad location for a placement of the server's config. */
fun chartboostInstances(location: String) =
    """[{"id": "cb-$location", "name": "chartboost", "classname": "$CHARTBOOST", "params": {"ad_location": "$location"}, "ecpm": 2.5, "timeout": 5000}]"""

/** The ad server's config shared by the job tests: Chartboost as the one partner, one placement per format. */
fun serverConfig(partners: String = "", toggles: String = "", placements: String = "") = """
{"init": {"partners": [{"name": "chartboost", "classname": "$CHARTBOOST", "mode": "mediation",
    "params": {"app_id": "app-1", "app_signature": "signature-1", "init_timeout": "5000"}}$partners],
  "init_timeout": 5000, "auction_timeout": 2000, "stats": {"info_level": "high"},
  "retry_load": {"initial_delay": 100, "multiplier": 2.0, "max_delay": 400}, "toggles": [$toggles]},
 "placements": {"banner": {"auto_refresh": 1000, "instances": ${chartboostInstances("banner")}},
  "interstitial": ${chartboostInstances("interstitial")}, "rewarded": ${chartboostInstances("rewarded")}$placements}}
"""

/**
 * Runs a job as an app does: the ad-server stand-in in-process, the SDK pointed at it through its
 * own settings, an activity driven by Robolectric, and the main looper idled until callbacks arrive.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var server: AdServer
    lateinit var controller: ActivityController<Activity>
    lateinit var activity: Activity
    var initResult: InitResult? = null
    var mediationResult: MediationResult? = null

    /**
     * The given toggles are added to "xmediator_x3m_host_disabled", and the whole set replaces the
     * current toggles.
     */
    fun startServer(config: String = serverConfig(), vararg toggles: String) {
        server = AdServer(config).apply { start(0) }
        HostSupplier.host = server.url()
        HostSupplier.loggerHost = server.url()
        XMediatorToggles.setToggles(setOf("xmediator_x3m_host_disabled", *toggles))
        val app = RuntimeEnvironment.getApplication()
        // The host's part: lifecycle-process's startup provider cannot run under Robolectric.
        Class.forName("androidx.lifecycle.LifecycleDispatcher").getMethod("init", Context::class.java).invoke(null, app)
        ProcessLifecycleOwner.Companion::class.java.getDeclaredMethod("init\$lifecycle_process_release", Context::class.java)
            .invoke(ProcessLifecycleOwner.Companion, app)
        // `setup` takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
    }

    fun initialize(settings: InitSettings = InitSettings(null, null, null, null, false, false), awaitMediation: Boolean = true) {
        XMediatorSdk.initialize(activity, "app-key", settings, { initResult = it }, { mediationResult = it })
        // Stops once a result exists and either mediation is not awaited, init failed so no
        // mediation follows, or mediation has reported.
        idleUntil { initResult != null && (!awaitMediation || initResult !is InitResult.Success || mediationResult != null) }
    }

    /**
     * Each pass runs the main looper's due tasks and sleeps 10 ms of real time for background
     * threads; the test fails with "timed out" after `timeoutMs` of wall-clock time.
     */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun stopServer() {
        // Tests that never called `startServer` have no server to stop.
        if (::server.isInitialized) server.stop()
    }
}
