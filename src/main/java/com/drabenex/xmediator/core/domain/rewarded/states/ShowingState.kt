/*
 * While showing, FailedToShow leads to ShowFailedState, Dismiss to DismissedState and Destroy to
 * DestroyedState. A repeated Show returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Entered by the show action itself; the adapter's show failure or dismissal ends it.
 */
internal object ShowingState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.FailedToShow -> ShowFailedState
        FullscreenAction.Dismiss -> DismissedState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
