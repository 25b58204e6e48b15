/*
 * Reports whether logging is on and gives the current remote log settings.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig

internal interface LoggerRepository {
    fun isLoggingEnabled(): Boolean

    fun getLogConfig(): LogConfig
}
