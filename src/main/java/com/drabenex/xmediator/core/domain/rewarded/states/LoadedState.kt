/*
 * State after a fill. Show leads to ShowingState and Destroy to DestroyedState. A second Load
 * returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object LoadedState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Show -> ShowingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
