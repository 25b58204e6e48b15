/*
 * Wraps a generic StateMachine for fullscreen ads that starts in IdleState and offers one method
 * per action. Construction pairs states with actions and hands each pair one of four
 * caller-supplied notifiers through addInvalidTransitionCallback. Every public method funnels
 * through transition, which forwards the action and its onSuccess callback unchanged.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class FullscreenStateMachine(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit
) {

    /**
     * Exposed as a plain Java field, so Java callers reach it without a getter.
     */
    @JvmField
    val stateMachine = StateMachine<FullscreenAction>(IdleState)

    /**
     * Reads the wrapped machine's current state on each access instead of caching it.
     */
    internal val state get() = stateMachine.state

    init {

        // Load after no fill, request failure, dismissal, show failure, destroy or cancel uses the
        // already-used load notifier.
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)

        // With the relaxed toggle on, Load from LoadedState or ShowingState gets no notifier
        // registered here.
        if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
            stateMachine.addInvalidTransitionCallback(LoadedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
            stateMachine.addInvalidTransitionCallback(ShowingState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        }

        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)

        // Show from the same six outcome states uses the already-used show notifier; LoadedState
        // and ShowingState get none.
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)

        // Show before any Load and Show while loading get separate notifiers so callers can tell
        // them apart.
        stateMachine.addInvalidTransitionCallback(IdleState, FullscreenAction.Show, notifyShowErrorNotRequested)
        stateMachine.addInvalidTransitionCallback(LoadingState, FullscreenAction.Show, notifyShowErrorLoading)
    }

    /**
     * Destroy, Fill, NoFill, RequestFailed, FailedToShow and Dismiss have no notifier registered
     * in this class.
     */
    fun transition(action: FullscreenAction, onSuccess: () -> Unit) = stateMachine.transition(action, onSuccess)
    fun load(onSuccess: () -> Unit) = transition(FullscreenAction.Load, onSuccess)
    fun show(onSuccess: () -> Unit) = transition(FullscreenAction.Show, onSuccess)
    fun destroy(onSuccess: () -> Unit) = transition(FullscreenAction.Destroy, onSuccess)
    fun onWaterfallFill(onSuccess: () -> Unit) = transition(FullscreenAction.Fill, onSuccess)
    fun onWaterfallNoFill(onSuccess: () -> Unit) = transition(FullscreenAction.NoFill, onSuccess)
    fun onWaterfallRequestFailed(onSuccess: () -> Unit) = transition(FullscreenAction.RequestFailed, onSuccess)
    fun onFailedToShow(onSuccess: () -> Unit) = transition(FullscreenAction.FailedToShow, onSuccess)
    fun onDismissed(onSuccess: () -> Unit) = transition(FullscreenAction.Dismiss, onSuccess)

}
