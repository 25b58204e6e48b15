/*
 * Maps the four severities to the Android priorities used by Log.isLoggable and Log.println.
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log

/**
 * verbosity is the android.util.Log priority; a higher value is more severe.
 */
enum class Level(val verbosity: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
}
