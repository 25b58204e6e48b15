/*
 * Inputs of the banner state machine: load, the three outcomes of a load, and destroy.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal enum class BannerAction { Load, Fill, NoFill, RequestFailed, Destroy }
