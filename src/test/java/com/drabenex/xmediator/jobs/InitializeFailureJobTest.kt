/*
 * Checks that initializing against a host where nothing listens yields `RequestFailed` and never
 * delivers a mediation result.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.HostSupplier
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InitializeFailureJobTest : JobTest() {
    @Test
    fun anUnreachableServerGivesRequestFailedAndNoMediationResult() {
        startServer()
        // Opening and closing a socket on port 0 yields a free local port, so connecting to it is
        // refused; the ad server started above is bypassed.
        HostSupplier.host = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        initialize()

        assertEquals(InitResult.Error.RequestFailed, initResult)
        // The short sleep and idle give a late mediation callback the chance to run before
        // asserting that there was none.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(mediationResult)
        assertTrue(server.requests(AdServer.INIT).isEmpty())
    }
}
