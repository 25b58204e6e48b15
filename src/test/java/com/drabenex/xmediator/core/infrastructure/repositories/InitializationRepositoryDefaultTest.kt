/*
 * Checks that the initialization repository turns an ad server's init response into a domain
 * object and applies the server's toggles. `find` splices a JSON fragment into a minimal `init`
 * body and starts an `AdServer` on a free port. It then points a Retrofit `InitializationApi` at
 * that server and runs one blocking `find` request through `InitializationRepositoryDefault`. The
 * tests share global state through `XMediatorToggles`, so each assertion on toggles reflects the
 * last response that was applied.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import adserver.AdServer
import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.logger.LoggerRepository
import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * App details shared by tests in this module that need an initialization request.
 */
internal val testApp = AppDetails("app-key", "android", "1.0", "com.example", "1", null)
internal val testDevice = Device("US", "", "", "", "", "", "", "", "", "", 0, 0, 0, "", "", "", 0, 0, 0)

/**
 * Builds a Retrofit client for the given base URL that converts JSON bodies with Gson, so
 * responses map onto the API's response classes.
 */
internal fun <T> api(url: String, type: Class<T>): T =
    Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build().create(type)

@RunWith(RobolectricTestRunner::class)
class InitializationRepositoryDefaultTest {
    // Returns the repository's `Either` result for a response whose `init` object holds the fixed
    // partners and timeouts plus the given fragment; the fragment must start with a field, not a
    // comma.
    private fun find(init: String) = AdServer("""{"init": {"partners": [], "init_timeout": 5000,
        "auction_timeout": 2000, $init}}""").run {
        // Port 0 lets the system choose a free port, which `url()` then reports.
        start(0)
        // With logging off, the repository is expected never to ask for the log config;
        // `getLogConfig` would throw `NotImplementedError` if it did.
        val logs = object : LoggerRepository {
            override fun isLoggingEnabled() = false
            override fun getLogConfig() = TODO()
        }
        val request = InitializationRequest(testApp, false, false, null, testDevice, AppStatus(true), null)
        // The server is stopped once the result is in hand, so each call uses a fresh server.
        runBlocking { InitializationRepositoryDefault(api(url(), InitializationApi::class.java), logs).find(request) }
            .also { stop() }
    }

    @Test
    fun mapsOptionalPartsAndAppliesServerToggles() {
        val response = (find(""""stats": {}, "toggles": ["server_a"], "economic_area": "eea",
            "retry_load": {"initial_delay": 100, "multiplier": 2.0, "max_delay": 400},
            "partners": [{"name": "n", "classname": "c", "mode": "mediation", "params": {"init_timeout": 5000}}]""") as Either.Success).value
        assertEquals(RetryLoad(100, 2f, 400), response.retryLoad)
        assertEquals(EconomicArea("eea"), response.economicArea)
        // A numeric partner param arrives as the string "5000".
        assertEquals(mapOf("init_timeout" to "5000"), response.partners.single().params)
        assertTrue("server_a" in XMediatorToggles.all)

        // A response with only stats and toggles still succeeds, with its optional parts left
        // null.
        val bare = (find(""""stats": {}, "toggles": ["server_b"]""") as Either.Success).value
        assertNull(bare.retryLoad)
        assertNull(bare.economicArea)
        // Toggles are replaced, not merged: "server_a" from the first response is gone.
        assertEquals(setOf("server_b"), XMediatorToggles.all)
    }

    @Test
    fun responseWithoutStatsIsAnErrorAndTogglesStay() {
        // Without "stats" the response is an error, and its toggles are not applied.
        assertTrue(find(""""toggles": ["server_c"]""") is Either.Error)
        assertFalse("server_c" in XMediatorToggles.all)
    }
}
