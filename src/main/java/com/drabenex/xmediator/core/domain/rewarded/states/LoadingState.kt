/*
 * While loading, the outcome action picks the next state: Fill gives LoadedState, NoFill gives
 * NoFillState, RequestFailed gives RequestFailedState. Load and Show return null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Destroy during a load cancels it.
 */
internal object LoadingState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Fill -> LoadedState
        FullscreenAction.NoFill -> NoFillState
        FullscreenAction.RequestFailed -> RequestFailedState
        FullscreenAction.Destroy -> CancelledState
        else -> null
    }
}
