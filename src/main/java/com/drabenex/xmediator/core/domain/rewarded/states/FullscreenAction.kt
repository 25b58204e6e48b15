/*
 * Events fed to each fullscreen state's transition to pick the next state.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal enum class FullscreenAction { Load, Fill, NoFill, RequestFailed, Show, FailedToShow, Dismiss, Destroy }
