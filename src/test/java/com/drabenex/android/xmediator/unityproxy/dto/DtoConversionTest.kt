/*
 * Checks that load, show and init results convert to the DTOs sent to Unity. Each error kind gets
 * its numeric code and message, show failures also carry the adapter's code and error name, init
 * results carry a success flag and error name, and a mediation result keeps each network's name,
 * outcome and order.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.ShowError
import org.junit.Assert.assertEquals
import org.junit.Test

class DtoConversionTest {

    @Test
    fun eachErrorKindReachesUnity() {
        // NoFill, RequestFailed and AlreadyUsed map to codes 0, 1 and 2; RequestFailed's message
        // gets the HttpError's text appended, here "Socket timeout.".
        assertEquals(listOf(LoadErrorDto(0, "No fill."), LoadErrorDto(1, "Request failed. Socket timeout."), LoadErrorDto(2, "Already used.")),
            listOf(LoadError.NoFill, LoadError.RequestFailed(HttpError.SocketTimeout), LoadError.AlreadyUsed).map { it.toErrorDto() })
        assertEquals(ShowErrorDto(3, "Show failed. Adapter code 7. Adapter error name X.", 7, "X"), ShowError.ShowFailed(7, "X").toDto())
        // Codes are per type: Loading is 2 here, just as AlreadyUsed is 2 for load errors, so a
        // code only has meaning together with its DTO type.
        assertEquals(ShowErrorDto(2, "Is loading.", null, null), ShowError.Loading.toDto())
        assertEquals(InitResultDto(true, null), InitResult.Success.toDto())
        assertEquals(InitResultDto(false, "RequestFailed"), InitResult.Error.RequestFailed.toDto())
        val networks = listOf(NetworkInitResult.Failure("cb", InstanceError("InvalidConfiguration")), NetworkInitResult.Success("other"))
        // A failure keeps the InstanceError's name and a success has null, in the same order as
        // the input list.
        assertEquals(MediationResultDto(arrayOf(NetworkInitResultDto("cb", false, "InvalidConfiguration"), NetworkInitResultDto("other", true, null))),
            MediationResult(networks).toDto())
    }
}
