/*
 * Records the Chartboost init parameters last used and decides whether a new request can reuse
 * that initialization.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {

    fun getLastInitParams(): ChartboostInitParams? = lastInitParams
    private var lastInitParams: ChartboostInitParams? = null

    /**
     * Returns success(false) if nothing was recorded, and success(true) if appId and appSignature
     * match the recorded ones. A different appId or appSignature yields the ReInitialization
     * error; other fields are not compared.
     */
    fun isInitializedFor(params: ChartboostInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams?.let { lastParams ->
            if (lastParams.appId != params.appId || lastParams.appSignature != params.appSignature)
                return error(AdapterLoadError.ReInitialization)
        }

        return success(lastInitParams != null)
    }

    /**
     * Must be called after a successful initialization; until then isInitializedFor keeps
     * reporting false.
     */
    fun wasInitializedWith(params: ChartboostInitParams) {
        lastInitParams = params
    }

}
