/*
 * State after dismissal. Destroy leads to DestroyedState, and any other action returns null and is
 * refused.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Only Destroy is accepted: a dismissed rewarded ad keeps its adapter until destroyed.
 */
internal object DismissedState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? =
        if (action == FullscreenAction.Destroy) DestroyedState else null
}
