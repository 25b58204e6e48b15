/*
 * Banner states and their transitions: every resting state accepts Load or Destroy, and
 * LoadingState maps each load outcome to its own state. E.g. Idle takes Load to Loading, NoFill
 * leads to NoFillState, Load returns to Loading, Fill leads to LoadedState, and Destroy ends in
 * DestroyedState.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

// Outside a load, Load starts one (explicit load, autorefresh or retry) and Destroy ends the banner.
private fun loadOrDestroy(action: BannerAction): StateMachine.BaseState<BannerAction>? = when (action) {
    // Fill, NoFill and RequestFailed have no target outside a load, so they give null.
    BannerAction.Load -> LoadingState
    BannerAction.Destroy -> DestroyedState
    else -> null
}

internal object IdleState : StateMachine.BaseState<BannerAction> {
    override fun transition(action: BannerAction) = loadOrDestroy(action)
}

/**
 * Load is accepted here too: a reload cancels the waterfall in flight.
 */
internal object LoadingState : StateMachine.BaseState<BannerAction> {
    /**
     * Exhaustive over BannerAction, so adding an action forces a decision here.
     */
    override fun transition(action: BannerAction): StateMachine.BaseState<BannerAction> = when (action) {
        BannerAction.Load -> LoadingState
        BannerAction.Fill -> LoadedState
        BannerAction.NoFill -> NoFillState
        BannerAction.RequestFailed -> RequestFailedState
        BannerAction.Destroy -> DestroyedState
    }
}

internal object LoadedState : StateMachine.BaseState<BannerAction> {
    override fun transition(action: BannerAction) = loadOrDestroy(action)
}

internal object NoFillState : StateMachine.BaseState<BannerAction> {
    override fun transition(action: BannerAction) = loadOrDestroy(action)
}

internal object RequestFailedState : StateMachine.BaseState<BannerAction> {
    override fun transition(action: BannerAction) = loadOrDestroy(action)
}

/**
 * Overrides no transition, so it uses the BaseState default.
 */
internal object DestroyedState : StateMachine.BaseState<BannerAction>
