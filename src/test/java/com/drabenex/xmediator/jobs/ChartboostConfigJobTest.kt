/*
 * Checks that a Chartboost partner missing its `app_id` makes only that network fail with
 * "InvalidConfiguration", while SDK initialization itself still succeeds.
 */
package com.drabenex.xmediator.jobs

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import org.junit.Assert.assertEquals
import org.junit.Test

class ChartboostConfigJobTest : JobTest() {
    @Test
    fun chartboostWithoutAppIdFailsWithInvalidConfiguration() {
        // Removes the `app_id` entry, together with its trailing separator, from the partner
        // params in `serverConfig`.
        startServer(serverConfig().replace("\"app_id\": \"app-1\", ", ""))
        initialize()

        assertEquals(InitResult.Success, initResult)
        assertEquals(listOf(NetworkInitResult.Failure("chartboost", InstanceError("InvalidConfiguration"))), mediationResult!!.networks)
    }
}
