/*
 * Central logger. debug, info, warning and error fill in the XMEDIATOR category and delegate to
 * log, which writes to logcat under the XMediator tag and fans the same text out to appenders.
 * Appenders live in a CopyOnWriteArraySet, so one can be added while a log call iterates, and an
 * equal appender is held only once.
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.CopyOnWriteArraySet

private val defaultCategory = Category("XMEDIATOR")

/**
 * Writes to logcat and to every registered appender. A message is built at most once, and only
 * when logcat or an appender will take it.
 */
object XMediatorLogger {
    private const val TAG = "XMediator"
    // Iteration works on a snapshot, so an appender added during a send only sees later lines.
    private val appenders = CopyOnWriteArraySet<LoggingAppender>()

    internal fun addAppender(appender: LoggingAppender) {
        appenders.add(appender)
    }

    fun debug(category: Category = defaultCategory, message: () -> String) = log(Level.DEBUG, category, message)

    fun info(category: Category = defaultCategory, message: () -> String) = log(Level.INFO, category, message)

    fun warning(category: Category = defaultCategory, message: () -> String) = log(Level.WARN, category, message)

    fun error(category: Category = defaultCategory, message: () -> String) = log(Level.ERROR, category, message)

    internal fun log(level: Level, category: Category, message: () -> String) {
        val loggable = Log.isLoggable(TAG, level.verbosity)
        // Returning early leaves message() unevaluated when nobody would take it. Appenders get
        // every level, because no level filter is applied to them.
        if (!loggable && appenders.isEmpty()) return
        val text = message()
        if (loggable) Log.println(level.verbosity, TAG, "[${category.name}] $text")
        appenders.forEach { it.sendLog(category, level, text) }
    }
}
