/*
 * Starting state. Load leads to LoadingState and Destroy to DestroyedState. Every other action
 * returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Load is accepted only from here.
 */
internal object IdleState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Load -> LoadingState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
