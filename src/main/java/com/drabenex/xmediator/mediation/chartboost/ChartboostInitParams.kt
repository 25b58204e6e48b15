/*
 * Turns the network's init settings map into ChartboostInitParams. It returns InvalidConfiguration
 * when a required value is missing or malformed.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
    val verbose: Boolean,
    val initTimeout: Long
) {

    companion object {
        /**
         * A null map behaves like an empty one: every lookup is null, so the result is an error.
         * app_id and app_signature must be non-blank. init_timeout must parse as a Long, so "5000"
         * passes while "5s" becomes null and fails. verbose is optional and is true only for
         * "true" in any letter case; any other value means false. On failure, the whole received
         * map is logged.
         */
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, ChartboostInitParams> {
            val appId = params?.get("app_id")
            val appSignature = params?.get("app_signature")
            val verbose = params?.get("verbose")?.toBoolean() ?: false
            val initTimeout = params?.get("init_timeout")?.toLongOrNull()
            return if (appId == null || appId.isBlank() ||
                appSignature == null || appSignature.isBlank() ||
                initTimeout == null
            ) {
                XMediatorLogger.error(Category.chartboost) { "Init: error $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(appId, appSignature, verbose, initTimeout))
            }
        }
    }
}
