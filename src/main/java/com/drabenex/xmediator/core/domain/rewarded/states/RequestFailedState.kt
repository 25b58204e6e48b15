/*
 * Singleton state after a failed waterfall request; Load or Show reports already used.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object RequestFailedState : FullscreenState
