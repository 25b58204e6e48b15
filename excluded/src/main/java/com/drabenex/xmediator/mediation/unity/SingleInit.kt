package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.UnityAds

/**
 * Unity ads doesn't support reinitilizations, the only valid scenario is to not be initialized and
 * to initialize it only once.
 */
internal class SingleInit {
    var lastInitParams: UnityInitParams? = null
        private set

    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        // A previous initialization with a different game id cannot be replaced
        val otherParams = lastInitParams
            ?.takeIf { it.gameId != params.gameId }
        if (otherParams != null) {
            return AdapterLoadError.ReInitialization.error()
        }
        // With a matching or no earlier game id, the SDK's own state decides the answer, not the
        // recorded params.
        return UnityAds.isInitialized().success()
    }

    fun wasInitializedWith(params: UnityInitParams) {
        // Overwrites any earlier record; only its game id is compared later.
        lastInitParams = params
    }
}
