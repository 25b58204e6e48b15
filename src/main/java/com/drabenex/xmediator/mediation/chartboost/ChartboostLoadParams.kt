/*
 * Builds ChartboostLoadParams from a placement's parameter map. It fails with InvalidConfiguration
 * unless ad_location is present and not blank.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class ChartboostLoadParams(
    val adLocation: String
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, ChartboostLoadParams> {
            val adLocation = params["ad_location"]
            // A value of only whitespace, such as " ", fails just like a missing key. An accepted
            // value is stored untrimmed.
            return if (adLocation == null || adLocation.isBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostLoadParams(adLocation))
            }
        }
    }
}
