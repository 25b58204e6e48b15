/*
 * Receives each finished log line, with its category and level, from XMediatorLogger.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

interface LoggingAppender {
    fun sendLog(category: Category, level: Level, message: String)
}
