/*
 * Checks that CachingMediationNetworkWrapperProvider loads networks by class name and returns
 * InvalidConfiguration for a name that does not resolve and for a class that is no network. It
 * must also cache one wrapper per name, and that wrapper must initialize its network only once.
 * CountingNetwork counts initialize calls.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.lang.ref.WeakReference

class CountingNetwork : InitializableNetwork {
    var inits = 0
    /**
     * Reports itself initialized once initialize has run at least once.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) = success(inits > 0)
    override suspend fun initialize(params: Map<String, Any?>, applicationContext: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> {
        inits++
        return success(Unit)
    }
}

class CachingMediationNetworkWrapperProviderTest {
    @Test
    fun unknownClassIsAnErrorAndANetworkIsCreatedAndInitializedOnce() = runBlocking {
        val provider = CachingMediationNetworkWrapperProvider()
        assertEquals(error(AdapterLoadError.InvalidConfiguration), provider.get("no.such.Network"))
        // Object loads as a class but is not a network, and it gets the same error as a missing
        // class.
        assertEquals(error(AdapterLoadError.InvalidConfiguration), provider.get("java.lang.Object"))
        val name = CountingNetwork::class.java.name
        val wrapper = (provider.get(name) as Either.Success).value
        // assertSame requires the identical wrapper, so both gets share one network and its count.
        assertSame(wrapper, (provider.get(name) as Either.Success).value)
        repeat(2) {
            // Both initIfRequired calls succeed.
            assertEquals(success(Unit), wrapper.initIfRequired(InitPartner(emptyMap()), Application(), WeakReference(null)))
        }
        // Only one of the two calls reached initialize.
        assertEquals(1, (wrapper.network as CountingNetwork).inits)
    }
}
