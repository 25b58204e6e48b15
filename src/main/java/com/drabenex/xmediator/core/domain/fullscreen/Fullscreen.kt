/*
 * Runs the life of one fullscreen ad, interstitial or rewarded, from load through show to
 * teardown. A load runs default prebidding on the IO dispatcher, reports it, resolves the
 * waterfall with those bids and routes the Either outcome to a fill, no-fill or request-failed
 * handler. Every step goes through FullscreenStateMachine with a block holding that step's work.
 * On fill the winning adapter is stored and wrapped with inner listeners that relay show, click,
 * dismiss and reward events to the public listeners and the AdNotifier. tearDownAdapter cancels
 * the coroutine scope, detaches every listener and destroys the adapter.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toPublic
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class Fullscreen(
    internal val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val dispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdNotifierProvider
) {
    /**
     * The four callbacks are positional: the first reports a load on an already used ad, and the
     * next three report show attempts that are already used, not requested, or still loading, so
     * their order must match the machine's constructor.
     */
    private val stateMachine = FullscreenStateMachine(
        ::notifyLoadErrorAlreadyUsed,
        { notifyShowError(ShowError.AlreadyUsed) },
        { notifyShowError(ShowError.NotRequested) },
        { notifyShowError(ShowError.Loading) },
    )

    /**
     * Set only on fill, from adNotifierProvider, and may stay null, in which case every tracking
     * call below is skipped.
     */
    private var adNotifier: AdNotifier? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the main dispatcher runs
     * listener callbacks and waterfall handling on the main thread; tearDownAdapter cancels this
     * scope, which also stops a load still in flight.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    init {
        log { "${adType.longName} created for waterfall: $placementId" }
    }

    internal val currentState: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * True only while the machine is in LoadedState, so it turns false again once a show starts or
     * the ad is torn down.
     */
    internal val isReady: Boolean
        get() = currentState is LoadedState

    /**
     * Assigned on waterfall fill and cleared to null in tearDownAdapter; show reads it to decide
     * whether anything can be displayed.
     */
    internal var adapter: InterstitialAdapter? = null
    /**
     * Public listeners may be null at any time; every call through them uses a safe call, so a
     * missing listener just drops the event.
     */
    internal var loadListener: LoadListener? = null
    internal var showListener: ShowListener? = null
    internal var rewardListener: RewardListener? = null

    /**
     * The default creates a fresh empty CustomProperties for each call that passes none.
     */
    fun load(customProperties: CustomProperties = CustomProperties()) {
        log { "Called ${adType.longName}#load()" }

        stateMachine.load {
            coroutineScope.launch {

                // Only the bid fetch moves to the IO dispatcher; the coroutine resumes on main
                // before notifying loadListener and resolving the waterfall.
                val prebiddingResultDefault = withContext(dispatchers.IO) { getBidsDefault() }
                loadListener?.onPrebiddingFinished(prebiddingResultDefault.toPrebiddingResult())

                val waterfallResult = resolveWaterfall(prebiddingResultDefault, customProperties)
                onWaterfallResult(waterfallResult)
            }
        }
    }

    fun show(activity: Activity) {
        log { "Called ${adType.longName}#show()" }

        stateMachine.show {
            // onShow is reported before the readiness check, so it is recorded even when the show
            // then ends with NoLongerAvailable.
            adNotifier?.onShow()

            // If there is no adapter or it reports not ready, the elvis branch turns the show into
            // a failure with NoLongerAvailable and tears the adapter down.
            adapter?.takeIf { it.isReady() }?.show(activity) ?: run {
                stateMachine.onFailedToShow {
                    adNotifier?.notifyImpressionError(ShowError.NoLongerAvailable)
                    showListener?.onFailedToShow(ShowError.NoLongerAvailable)
                    tearDownAdapter()
                }
            }
        }
    }

    fun destroy() {
        log { "Called ${adType.longName}#destroy()" }

        stateMachine.destroy {
            tearDownAdapter()
        }
    }

    /**
     * A Success whose adapter is null counts as no fill, while an Error means the waterfall
     * request itself failed.
     */
    private fun onWaterfallResult(resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        when (resolveWaterfallResult) {
            is Either.Success -> if (resolveWaterfallResult.value.adapter != null) {
                onWaterfallFill(resolveWaterfallResult)
            } else {
                onWaterfallNoFill(resolveWaterfallResult)
            }

            is Either.Error -> onWaterfallRequestFailed(resolveWaterfallResult)
        }
    }

    private fun onWaterfallFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) { "${adType.longName} Loaded - Network: ${resolveWaterfallResult.getNetworkName()}" }

        stateMachine.onWaterfallFill {
            // apply returns the notifier itself, so it is both stored and told about the load in
            // one step, and a null from the provider skips onLoad.
            adNotifier = adNotifierProvider.get(resolveWaterfallResult.value.loadResult).apply {
                this?.onLoad()
            }
            // Both ad types are used through InterstitialAdapter; the show listener is attached
            // here, and a reward listener only when the type is REWARDED and the adapter also
            // implements RewardedAdapter.
            adapter = resolveWaterfallResult.value.adapter as InterstitialAdapter
            loadListener?.onLoaded(resolveWaterfallResult.value.loadResult.toPublic())

            adapter?.setShowListener(FullscreenAdapterShowListener(resolveWaterfallResult.value.loadResult))

            if (adType == AdType.REWARDED && resolveWaterfallResult.value.adapter is RewardedAdapter) {
                resolveWaterfallResult.value.adapter.setRewardListener(FullscreenAdapterRewardListener())
            }
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) { "${adType.longName} No Fill" }

        stateMachine.onWaterfallNoFill {
            // A no-fill still passes the waterfall's load result, so the listener can see which
            // networks were tried.
            loadListener?.onFailedToLoad(LoadError.NoFill, resolveWaterfallResult.value.loadResult.toPublic())
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(Level.INFO) { "${adType.longName} Request Failed - Http error: ${resolveWaterfallResult.error.httpError.message}" }

        stateMachine.onWaterfallRequestFailed {
            // A failed request has no load result, so null is passed together with the HTTP error.
            loadListener?.onFailedToLoad(LoadError.RequestFailed(resolveWaterfallResult.error.httpError), null)
        }
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.ERROR) { "Cannot perform load. ${adType.longName} already used." }
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * loadResult defaults to null, so errors raised by the state machine are logged without a
     * network name.
     */
    private fun notifyShowError(showError: ShowError, loadResult: InternalLoadResult? = null) {
        logShowError(showError, loadResult)
        showListener?.onFailedToShow(showError)
    }

    private fun logShowError(
        showError: ShowError,
        loadResult: InternalLoadResult?
    ) {
        // A network name exists only when the load result holds a success; otherwise the name is
        // left out of the message.
        val networkName = loadResult?.successResultOrNull()?.information?.name
        // For example a network named X yields "Network: X " with a trailing space, and no name
        // yields an empty string.
        val networkNameStr = networkName?.let { "Network: $it " } ?: ""

        log {
            when (showError) {
                is ShowError.ShowFailed -> buildString {
                    if (networkNameStr.isNotBlank()) {
                        append(networkNameStr)
                    }
                    append("${adType.longName} show failed.")
                    showError.adapterCode?.let {
                        append(" Adapter code $it.")
                    }

                    showError.errorName?.let {
                        append(" Adapter error name $it.")
                    }
                }

                is ShowError.NotRequested -> "Cannot perform show. ${adType.longName} not requested."
                is ShowError.Loading -> "Cannot perform show. ${adType.longName} is loading."
                ShowError.AlreadyUsed -> "Cannot perform show. $networkNameStr ${adType.longName} already used."
                ShowError.NoLongerAvailable -> "Cannot show failed. $networkNameStr ${adType.longName} no longer available."
            }
        }
    }

    /**
     * The scope is cancelled first, then listeners are cleared before destroy, so no callback
     * fired during destroy reaches this instance; the field is nulled last so isReady checks and
     * show see no adapter.
     */
    private fun tearDownAdapter() {
        coroutineScope.cancel()
        adapter?.setLoadListener(null)
        adapter?.setShowListener(null)
        (adapter as? RewardedAdapter)?.setRewardListener(null)
        adapter?.destroy()
        adapter = null
    }

    /**
     * Each listener keeps the load result of the fill that created it, for error logs and
     * impression data.
     */
    private inner class FullscreenAdapterShowListener(private val loadResult: InternalLoadResult) : AdapterShowListener {
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            log { "Received showListener#onFailedToShow" }

            // The failure is mapped to the public ShowError, tracked, reported to the show
            // listener with its load result and followed by teardown, all inside the machine's
            // block.
            stateMachine.onFailedToShow {
                val showError = when (adapterShowError) {
                    is AdapterShowError.ShowFailed -> ShowError.ShowFailed(
                        adapterShowError.adapterCode,
                        adapterShowError.errorName
                    )
                }
                adNotifier?.notifyImpressionError(showError)
                notifyShowError(showError, loadResult)
                tearDownAdapter()
            }
        }

        override fun onShowed() {
            log { "Received showListener#onShowed" }
            showListener?.onShowed()
            adNotifier?.notifyImpression()
            // An impression is given to the listener only when ImpressionData.from returns
            // non-null for this load result and placement.
            val impressionData = ImpressionData.from(loadResult.toPublic(), placementId)
            if (impressionData != null) {
                showListener?.onImpression(impressionData)
            }
        }

        /**
         * Network impressions are only logged; nothing is tracked or forwarded.
         */
        override fun onNetworkImpression() {
            log { "Received showListener#onNetworkImpression" }
        }

        override fun onClicked() {
            log { "Received showListener#onClicked" }
            adNotifier?.notifyClick()
            showListener?.onClicked()
        }

        override fun onDismissed() {
            log { "Received showListener#onDismissed" }
            stateMachine.onDismissed {
                showListener?.onDismissed()

                // Interstitials are fully torn down after dismissal; the other branch detaches the
                // load and show listeners but leaves the reward listener attached.
                if (adType == AdType.INTERSTITIAL) {
                    tearDownAdapter()
                } else {
                    // Non-interstitial ads keep their adapter; only its listeners are detached.
                    adapter?.setLoadListener(null)
                    adapter?.setShowListener(null)
                }
            }
        }
    }

    /**
     * The fully qualified domain RewardListener is needed because the public RewardListener is
     * imported under the same simple name.
     */
    private inner class FullscreenAdapterRewardListener : com.drabenex.xmediator.core.domain.rewarded.RewardListener {
        override fun onEarnReward() {
            log { "Received rewardListener#onEarnReward" }
            adNotifier?.notifyEarnedReward()
            rewardListener?.onEarnedReward()
        }
    }

    /**
     * The message is passed to adTypeLogger as an unevaluated lambda, with INFO as the default
     * level.
     */
    private fun log(
        level: Level = Level.INFO,
        log: () -> String
    ) {
        adTypeLogger.log(level, log)
    }
}
