/*
 * Builds IronSource init parameters from a string map and returns either the params or an
 * InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class IronSourceInitParams(
    val appKey: String,
    val mediationName: String,
) {
    companion object {
        private const val APP_KEY = "app_key"
        private const val MEDIATION_NAME = "mediation_name"
        private const val DEFAULT_MEDIATION_NAME = "XMediator"

        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, IronSourceInitParams> {
            val appKey = params?.get(APP_KEY)
            // The default applies only when the key is absent or the map is null; a present value
            // is kept as given.
            val mediationName = params?.get(MEDIATION_NAME) ?: DEFAULT_MEDIATION_NAME

            // A null map, a missing app_key or a blank app_key all give the error. For example,
            // {app_key=abc} gives appKey abc with mediationName XMediator.
            return if (appKey.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                IronSourceInitParams(
                    appKey = appKey,
                    mediationName = mediationName
                ).success()
            }
        }
    }
}
