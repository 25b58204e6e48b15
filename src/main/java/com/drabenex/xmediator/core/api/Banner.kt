/*
 * Runs a mediated banner ad through a state machine: a load fetches bids on the IO dispatcher,
 * resolves the waterfall with them, and routes the outcome to the fill, no-fill or request-failed
 * handler. A fill replaces the previous adapter, inflates the new one into the banner view and
 * starts impression tracking. After each load the banner may schedule an autorefresh or, when a
 * RetryLoad is configured and nothing filled, a backoff retry; both reuse the stored custom
 * properties. All work shares one coroutine scope on the main dispatcher with the timers, which
 * pause() and resume() control together and destroy() cancels. Every step first asks the current
 * state for a transition, and a null result is reported as an invalid transition and the step is
 * skipped.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.banner.ViewVisibilityFrameLayout
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Destroy
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Fill
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.Load
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.NoFill
import com.drabenex.xmediator.core.domain.banner.states.BannerAction.RequestFailed
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getImpressionTimeout
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Whether retryLoad is null selects the refresh policy throughout the class. autoRefreshTime is a
 * var because, with a RetryLoad, each fill overwrites it with the interval from that fill's ad
 * configuration.
 */
class Banner(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: AutorefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler?,
    private val coroutineDispatchers: CoroutineDispatchers,
    internal val getBidsDefault: GetBidsDefault,
    private val retryLoad: RetryLoad?,
    private val adNotifierProvider: AdNotifierProvider,
    private val bannerNativeImpressionEnabled: Boolean = XMediatorToggles.bannerNativeImpressionEnabled,
    private val adTypeLogger: AdTypeLogger,
) {

    /**
     * Read at the moment of each callback, so it can be replaced or cleared at any time; null
     * silences all events.
     */
    var listener: Listener? = null

    private val stateMachine: BannerStateMachine
    private val coroutineScope: CoroutineScope
    private var waterfallJob: Job? = null
    private var retryTimer: Timer? = null
    /**
     * Delay for the next backoff retry; null means start from retry.initialDelay. Only non-retry
     * loads clear it.
     */
    private var nextRetryDelay: Int? = null
    /**
     * Tracking notifier for the current fill, replaced on each fill and used for impressions and
     * clicks.
     */
    private var adNotifier: AdNotifier? = null
    private var impressionTimer: Timer? = null
    /**
     * Properties of the latest explicit load, reused by retries and autorefresh reloads.
     */
    private var customProperties: CustomProperties

    /**
     * Throws IllegalStateException when the inflater returns no view. onAutoRefresh and
     * onWaterfallFill read this too, so they share that failure mode.
     */
    val view: View
        get() = embeddableInflater.view
            ?: error("Failed to get Banner view. Banner is already destroyed.")

    internal var adapter: BannerAdapter? = null
        private set

    internal val currentState: StateMachine.BaseState<BannerAction>
        get() = stateMachine.state

    /**
     * Nullable counterpart of view for internal callers that must not throw.
     */
    internal val viewInternal: ViewVisibilityFrameLayout?
        get() = embeddableInflater.view

    init {
        // The lambda lets the machine report LoadError.AlreadyUsed to the listener;
        // BannerStateMachine decides when it fires.
        stateMachine = BannerStateMachine { notifyLoadErrorAlreadyUsed() }
        // SupervisorJob keeps one failed child, such as a load or a timer callback, from
        // cancelling its siblings. Listener calls and state changes run on the main dispatcher.
        coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
        customProperties = CustomProperties()
        createImpressionTimer()

        // The retry timer exists only with a RetryLoad policy, which is why every retryTimer use
        // is null-safe.
        if (retryLoad != null) {
            retryTimer = Timer(SupervisorJob() + coroutineScope.coroutineContext, label = "Retry", uuid = uuid)
        }

        log(INFO) { "Banner created for waterfall: $placementId , lifecycleAware=${bannerLifecycleHandler != null})" }

        // initialize runs inside the banner's scope on the main dispatcher, so it may suspend.
        coroutineScope.launch {
            bannerLifecycleHandler?.initialize(this@Banner)
        }
    }

    private fun createImpressionTimer() {
        // Without the native-impression toggle there is no timer, and onWaterfallFill falls back
        // to a fixed delay(50) coroutine.
        if (bannerNativeImpressionEnabled) {
            val context = SupervisorJob() + coroutineScope.coroutineContext
            impressionTimer = Timer(context, 50L, "Impression timer", uuid)
        }
    }

    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        internalLoad(false, customProperties)
    }

    /**
     * Teardown happens only if the machine accepts Destroy. Cancelling the scope stops in-flight
     * loads and scheduled callbacks, then the inflater and adapter are released and the injected
     * timers are cancelled. If Destroy is rejected, nothing is released.
     */
    fun destroy() {
        log(DEBUG) { "Banner destroy" }
        val machine = stateMachine.stateMachine
        val state = machine.state.transition(Destroy)
        if (state != null) {
            machine.state = state
            coroutineScope.cancel()
            embeddableInflater.destroy()
            adapter?.destroy()
            adapter = null
            autorefreshTimer.cancel()
            retryTimer?.cancel()
        } else {
            machine.onInvalidTransition(machine.state, Destroy)
        }
    }

    /**
     * isRetry separates backoff reloads, which keep nextRetryDelay growing, from user or
     * autorefresh loads, which restart backoff at initialDelay.
     */
    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties) {
        log(DEBUG) { "Banner load" }
        val machine = stateMachine.stateMachine
        val state = machine.state.transition(Load)
        if (state != null) {
            machine.state = state
            // Cancelling the previous job drops a still-running waterfall so its late result
            // cannot reach onWaterfallResult. Pending autorefresh and retry are cancelled so that
            // only one reload is ever queued.
            waterfallJob?.cancel()
            autorefreshTimer.cancel()
            retryTimer?.cancel()
            if (!isRetry) nextRetryDelay = null
            this@Banner.customProperties = customProperties

            waterfallJob = coroutineScope.launch {
                // Bids are fetched on IO; the coroutine then resumes on the main dispatcher for
                // the listener and waterfall resolution.
                val result = withContext(coroutineDispatchers.IO) {
                    getBidsDefault()
                }
                listener?.onPrebiddingFinished(result.toPrebiddingResult())
                onWaterfallResult(
                    resolveWaterfall(
                        result,
                        customProperties
                    )
                )

                // Without a RetryLoad, the current interval is scheduled after every outcome, fill
                // or not; with one, onWaterfallResult decides what to schedule.
                if (retryLoad == null) {
                    scheduleAutorefresh(autoRefreshTime)
                }
            }
        } else {
            machine.onInvalidTransition(machine.state, Load)
        }
    }

    /**
     * A Success with an adapter is a fill. A Success without one is a no-fill that still carries a
     * loadResult. An Error is a request failure that has only an HTTP error.
     */
    private fun onWaterfallResult(resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        if (resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter != null) {
            onWaterfallFill(resolveWaterfallResult.value)
            if (retryLoad != null) {
                // The fill's ad configuration interval replaces the stored one and is used for
                // this and later refreshes.
                autoRefreshTime = resolveWaterfallResult.value.loadResult.adConfiguration.autoRefresh
                scheduleAutorefresh(autoRefreshTime)
            }
        } else if (resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter == null) {
            onWaterfallNoFill(resolveWaterfallResult)
            scheduleRetry()
        } else if (resolveWaterfallResult is Either.Error) {
            onWaterfallRequestFailed(resolveWaterfallResult)
            scheduleRetry()
        }
    }

    private fun scheduleRetry() {
        retryLoad?.let { retry ->
            val initialDelay = nextRetryDelay ?: retry.initialDelay
            retryTimer?.schedule(initialDelay.toLong()) {
                // The next delay is set before reloading, so a failure of that reload schedules
                // with the grown value.
                nextRetryDelay = min((initialDelay * retry.multiplier).toInt(), retry.maxDelay)
                internalLoad(true, customProperties)
            }
        }
    }

    private fun onWaterfallFill(resolveWaterfallResultSuccess: ResolveWaterfallResult.Success) {
        log(INFO) { "Banner Loaded - Network: ${resolveWaterfallResultSuccess.getNetworkName()}" }
        val machine = stateMachine.stateMachine
        val state = machine.state.transition(Fill)
        if (state != null) {
            machine.state = state
            adNotifier = adNotifierProvider.get(resolveWaterfallResultSuccess.loadResult)
            adNotifier?.onLoad()
            // Detaches and releases the outgoing adapter first so its late callbacks can't reach
            // the listener or tracking for the new ad.
            adapter?.showListener = null
            adapter?.destroy()
            // The winning adapter must be a BannerAdapter and, for inflate, an Embeddable as well;
            // otherwise the cast throws ClassCastException.
            adapter = resolveWaterfallResultSuccess.adapter as BannerAdapter
            // This is only logged; inflation proceeds even when the view is off screen.
            if (view.isShown.not()) {
                log(DEBUG) { "Banner view is not shown" }
            }
            embeddableInflater.inflate(adapter as Embeddable)
            listener?.onLoaded(resolveWaterfallResultSuccess.loadResult.toPublic())
            // The show listener is attached after onLoaded and is bound to this fill's loadResult.
            adapter?.showListener = BannerAdapterListener(resolveWaterfallResultSuccess.loadResult)

            // The impression is reported when the timer fires after the fill's impression timeout.
            // For adapters that do not report network impressions themselves, the same firing
            // synthesizes one through showListener.
            impressionTimer?.schedule(resolveWaterfallResultSuccess.getImpressionTimeout()) {
                log(DEBUG) { "Calling bannerListener#onImpression" }
                notifyImpression(resolveWaterfallResultSuccess)
                if (adapter?.networkImpressionAware == false) {
                    adapter?.showListener?.onNetworkImpression()
                }
            }
            // Without an impression timer, the impression is sent after a fixed delay(50) on the
            // banner scope, whatever the view's visibility.
            if (impressionTimer == null) coroutineScope.launch {
                delay(50)
                notifyImpression(resolveWaterfallResultSuccess)
            }
        } else {
            machine.onInvalidTransition(machine.state, Fill)
        }
    }

    /**
     * Tracking always runs, but if ImpressionData.from yields null the listener gets no
     * onImpression.
     */
    private fun notifyImpression(resolveWaterfallResultSuccess: ResolveWaterfallResult.Success) {
        log(INFO) { "Banner Impression" }
        adNotifier?.onShow()
        adNotifier?.notifyImpression()

        ImpressionData.from(resolveWaterfallResultSuccess.loadResult.toPublic(), placementId)?.let {
            listener?.onImpression(it)
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(INFO) { "Banner No Fill" }
        val machine = stateMachine.stateMachine
        val state = machine.state.transition(NoFill)
        if (state != null) {
            machine.state = state
            // A no-fill still passes the waterfall's loadResult to the listener.
            listener?.onFailedToLoad(LoadError.NoFill, resolveWaterfallResult.value.loadResult.toPublic())
        } else {
            machine.onInvalidTransition(machine.state, NoFill)
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(INFO) { "Banner Request Failed - Http error: ${resolveWaterfallResult.error.httpError.message}" }
        val machine = stateMachine.stateMachine
        val state = machine.state.transition(RequestFailed)
        if (state != null) {
            machine.state = state
            // A request failure has no waterfall result, so null goes with the HTTP error.
            listener?.onFailedToLoad(LoadError.RequestFailed(resolveWaterfallResult.error.httpError), null)
        } else {
            machine.onInvalidTransition(machine.state, RequestFailed)
        }
    }

    /**
     * Only Milliseconds values are scheduled; any other AutorefreshTime disables refresh.
     */
    private fun scheduleAutorefresh(autoRefreshTime: AutorefreshTime) {
        if (autoRefreshTime is AutorefreshTime.Milliseconds) {
            autorefreshTimer.schedule(autoRefreshTime.value) { onAutoRefresh(autoRefreshTime) }
        }
    }

    private fun onAutoRefresh(autoRefreshTime: AutorefreshTime.Milliseconds) {
        // With a lifecycle handler, the reload runs whatever the visibility. Otherwise a hidden
        // view waits another full interval, so no request is made while it is off screen.
        if (bannerLifecycleHandler != null || view.isShown) {
            internalLoad(false, customProperties)
        } else {
            log(DEBUG) { "Banner view is not shown, rescheduling autorefresh" }
            scheduleAutorefresh(autoRefreshTime)
        }
    }

    /**
     * Only the timers are paused; a waterfall request already in flight continues.
     */
    internal fun pause() {
        log(DEBUG) { "Banner paused" }
        autorefreshTimer.pause()
        impressionTimer?.pause()
        retryTimer?.pause()
    }

    internal fun resume() {
        log(DEBUG) { "Banner resumed" }
        autorefreshTimer.resume()
        impressionTimer?.resume()
        retryTimer?.resume()
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(ERROR) { "Banner already used" }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    private fun log(level: Level, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * One instance per fill, so network-impression callbacks report that fill's result. Show
     * failures are not forwarded to the listener.
     */
    private inner class BannerAdapterListener(
        private val loadResult: InternalLoadResult,
    ) : AdapterShowListener {

        override fun onShowed() {
            log(DEBUG) { "Banner adapter showed" }
            listener?.onShowed()
        }

        override fun onClicked() {
            log(DEBUG) { "Banner adapter clicked" }
            adNotifier?.notifyClick()
            listener?.onClicked()
        }

        override fun onDismissed() {
            log(DEBUG) { "Banner adapter dismissed" }
            listener?.onDismissed()
        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            // no-op
        }

        override fun onNetworkImpression() {
            log(DEBUG) { "Banner adapter network impression" }
            listener?.onNetworkImpression(loadResult.toPublic())
        }
    }

    /**
     * Defaults here cover dismissal, show, show failure and network impression. Any other
     * callbacks must be implemented unless LoadListener or ShowListener define them.
     */
    interface Listener : LoadListener, ShowListener {
        override fun onDismissed() {
            // no-op
        }

        override fun onShowed() {
            // no-op
        }

        override fun onFailedToShow(showError: ShowError) {
            // no-op
        }

        fun onNetworkImpression(loadResult: LoadResult) {
            // no-op
        }
    }

    /**
     * Fixed banner dimensions handed to create(): 320 by 50 for Phone, 728 by 90 for Tablet.
     */
    sealed class Size(
        val width: Int,
        val height: Int,
    ) {
        object Phone : Size(width = 320, height = 50)
        object Tablet : Size(width = 728, height = 90)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            if (DIComponent.isInitialized.not())
                error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            return DIComponent.createBanner(activity, placementId, size, test, verbose)
        }
    }
}
