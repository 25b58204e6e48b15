/*
 * Checks a normal initialization: the result is success, the one configured partner (Chartboost)
 * initializes, and the init request carries the app key.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import org.junit.Assert.assertEquals
import org.junit.Test

class InitializeJobTest : JobTest() {
    @Test
    fun initializesAgainstTheServerAndEveryPartnerNetwork() {
        startServer()
        initialize()

        assertEquals(InitResult.Success, initResult)
        assertEquals(listOf(NetworkInitResult.Success("chartboost")), mediationResult!!.networks)
        assertEquals("app-key", server.requests(AdServer.INIT).single().json().getAsJsonObject("app")["app_key"].asString)
    }
}
