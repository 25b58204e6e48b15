/*
 * Wraps the generic StateMachine with the banner states and hooks up reporting of a load after
 * destroy.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

/**
 * Starts in IdleState. Load after destroy is reported through notifyLoadErrorAlreadyUsed.
 */
internal class BannerStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit) {

    val stateMachine = StateMachine<BannerAction>(IdleState)

    val state get() = stateMachine.state

    init {
        // DestroyedState overrides no transition, so this hook is how a late Load gets reported.
        stateMachine.addInvalidTransitionCallback(DestroyedState, BannerAction.Load, notifyLoadErrorAlreadyUsed)
    }
}
