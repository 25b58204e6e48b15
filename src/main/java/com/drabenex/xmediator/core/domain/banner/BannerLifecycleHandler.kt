/*
 * Ties a banner's pause and resume to changes in app visibility.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.flow.collect

/**
 * Pauses the banner's timers while the app is in the background and resumes them in the
 * foreground, until the banner's scope is cancelled.
 */
class BannerLifecycleHandler {
    suspend fun initialize(banner: Banner) {
        // collect does not return while the flow runs, so callers launch initialize in the
        // banner's coroutine scope.
        AppVisibilityState.appVisibilityFlow(ProcessLifecycleOwner.get()).collect {
            when (it) {
                AppVisibility.Foreground -> banner.resume()
                AppVisibility.Background -> banner.pause()
            }
        }
    }
}
