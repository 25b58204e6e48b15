/*
 * Contract for the class that the name-based loader instantiates. MediationNetworkWrapper asks
 * isInitialized first and calls initialize only when that answer is false, holding its mutex
 * through both calls.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A partner network (mediation network or bidder) that the SDK initializes by class name.
 */
interface InitializableNetwork {
    suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean>

    /**
     * The activity is weak and may already be collected when it is read.
     */
    suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit>
}
