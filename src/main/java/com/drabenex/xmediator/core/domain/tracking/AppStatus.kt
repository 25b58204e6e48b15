/*
 * Reports whether this app's process is in the foreground, behind a provider interface with one
 * default implementation.
 */
package com.drabenex.xmediator.core.domain.tracking

import android.app.ActivityManager

data class AppStatus(val foreground: Boolean)

internal interface AppStatusProvider {
    fun get(): AppStatus
}

/**
 * Reads the importance of this process; safe to call on any thread.
 */
internal class AppStatusProviderDefault : AppStatusProvider {
    override fun get(): AppStatus {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        // Only IMPORTANCE_FOREGROUND counts. Visible or service importance is reported as
        // background.
        return AppStatus(foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
    }
}
