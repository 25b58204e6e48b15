/*
 * Derives AppVisibility from the process lifecycle. Only RESUMED, the highest state, counts as
 * Foreground, so an app that is started but not resumed is Background.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object AppVisibilityState {
    // Foreground exactly while the process lifecycle is resumed, as the flow's observer reports.
    fun getAppVisibility(processLifecycle: LifecycleOwner): AppVisibility =
        if (processLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) AppVisibility.Foreground
        else AppVisibility.Background
}
