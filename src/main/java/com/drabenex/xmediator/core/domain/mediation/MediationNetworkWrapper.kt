/*
 * Wraps one network instance and runs its init check and its init under a single mutex. When
 * several callers arrive together, the first one initializes. The later ones run only after it and
 * find the network already initialized, provided the network then reports true.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference

class MediationNetworkWrapper(val network: InitializableNetwork) {

    // Serializes callers so one network is never initialized twice at once.
    private val mutex = Mutex()

    /**
     * An error from isInitialized is returned as is, and initialize is not tried. A true answer
     * returns success without calling initialize.
     */
    suspend fun initIfRequired(
        initPartner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = mutex.withLock {
        // Both calls receive the partner's params, so a network can judge its init state per
        // configuration.
        when (val initialized = network.isInitialized(initPartner.params, application)) {
            is Either.Error -> error(initialized.error)
            is Either.Success ->
                if (initialized.value) Unit.success()
                else network.initialize(initPartner.params, application, activityWeakReference)
        }
    }
}
