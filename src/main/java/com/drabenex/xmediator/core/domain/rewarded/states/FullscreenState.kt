/*
 * Shared state type binding StateMachine's base state to FullscreenAction transitions.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal interface FullscreenState : StateMachine.BaseState<FullscreenAction>
