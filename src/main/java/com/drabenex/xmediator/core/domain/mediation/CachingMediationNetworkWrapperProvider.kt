/*
 * Turns a network class name into a MediationNetworkWrapper by reflection. It caches one wrapper
 * per name, so every caller shares the same network instance and the same init mutex.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Loads each network class by name once and keeps its instance, since networks hold their own
 * init state.
 */
class CachingMediationNetworkWrapperProvider {

    private val wrappers = HashMap<String, MediationNetworkWrapper>()

    /**
     * The whole lookup runs under the lock, so two threads asking for a new name never build two
     * instances.
     */
    @Synchronized
    fun get(classname: String): Either<AdapterLoadError, MediationNetworkWrapper> {
        // A failed load is never cached, so the next call for that name tries again.
        wrappers[classname]?.let { return it.success() }
        // An exception from the lookup or the no-argument constructor gives InvalidConfiguration.
        // So does a class that is not an InitializableNetwork.
        val network = try {
            Class.forName(classname).getDeclaredConstructor().newInstance() as? InitializableNetwork
        } catch (e: Exception) {
            null
        } ?: return error(AdapterLoadError.InvalidConfiguration)
        return MediationNetworkWrapper(network).also { wrappers[classname] = it }.success()
    }
}
