/*
 * Turns one waterfall instance configuration into a loaded adapter. load starts a TimeControl and
 * switches to the main dispatcher. It gets the cached wrapper by class name and has the
 * LoadableFactory create an adapter, then bridges the adapter's listener callbacks into a suspend
 * result. It returns the elapsed time with either the adapter or the error. An adapter whose load
 * fails is detached and destroyed first.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeControl
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

private val logCategory = Category("WATERFALL")

/**
 * Creates and loads the adapter of one waterfall instance on the main dispatcher, within the
 * instance timeout (shared by creation and load). Networks are not initialized here.
 */
internal class AdapterLoader(
    private val uuid: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val loadableFactory: LoadableFactory,
    private val timeProvider: TimeProvider,
) {
    // The elapsed time is read after the main-dispatcher block returns, so it covers both creation
    // and load, whether they succeed or fail.
    suspend fun load(configuration: WaterfallAdapterConfiguration): Pair<Duration, Either<AdapterLoadError, Any>> {
        val timeControl = TimeControl(configuration.timeout, timeProvider)
        // Only creation and load run on main. The debug log and the time read run back on the
        // caller's context.
        val result = withContext(dispatchers.main) { createAndLoad(configuration, timeControl) }
        XMediatorLogger.debug(logCategory) { "($uuid) Instance ${configuration.name}: $result" }
        return Pair(timeControl.elapsedTime(), result)
    }

    private suspend fun createAndLoad(
        configuration: WaterfallAdapterConfiguration,
        timeControl: TimeControl,
    ): Either<AdapterLoadError, Any> {
        val wrapper = cachingMediationNetworkWrapperProvider.get(configuration.classname)
        // A class that cannot be loaded comes back here as InvalidConfiguration from the provider.
        if (wrapper is Either.Error) return wrapper
        // A class that loads but is not a MediationNetwork, such as a bidder-only network, gives
        // UnsupportedType.
        val network = (wrapper as Either.Success).value.network as? MediationNetwork
            ?: return Either.Error(AdapterLoadError.UnsupportedType)
        // Creation and load each run inside the same TimeControl, so time spent creating is taken
        // from the budget left for loading.
        val adapter = when (val created = timeControl.run {
            loadableFactory.create(network, configuration.params, application, activityWeakReference)
        }) {
            is Either.Error -> return created
            is Either.Success -> created.value
        }
        val loaded = timeControl.run { loadAdapter(adapter) }
        // A failed or timed-out adapter is released, so late callbacks reach no one.
        if (loaded is Either.Error) release(adapter)
        return loaded
    }

    // wrapCallback turns the listener into a suspend result. The success value is the adapter
    // itself, so the caller receives the loaded instance.
    private suspend fun loadAdapter(adapter: Any): Either<AdapterLoadError, Any> =
        wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Any>> ->
            val listener = object : LoadableListener {
                override fun onLoaded() = continuation.resume(Either.Success(adapter))
                override fun onFailedToLoad(adapterLoadError: AdapterLoadError) = continuation.resume(Either.Error(adapterLoadError))
            }
            // Banner adapters take the listener as a property, and interstitial and rewarded
            // adapters take it through setLoadListener. Any other type resolves at once to
            // UnsupportedType without loading.
            when (adapter) {
                is BannerAdapter -> {
                    // The listener is set before load, so a callback fired during load is not
                    // missed.
                    adapter.loadListener = listener
                    adapter.load()
                }
                is InterstitialAdapter -> {
                    adapter.setLoadListener(listener)
                    adapter.load()
                }
                else -> continuation.resume(Either.Error(AdapterLoadError.UnsupportedType))
            }
        }

    // The listener is cleared before destroy, so callbacks fired while destroying reach no one.
    // Types other than the two adapter kinds are left untouched.
    private fun release(adapter: Any) {
        when (adapter) {
            is BannerAdapter -> {
                adapter.loadListener = null
                adapter.destroy()
            }
            is InterstitialAdapter -> {
                adapter.setLoadListener(null)
                adapter.destroy()
            }
        }
    }
}
