/*
 * Implemented by appenders that need session metadata and a LogConfig pushed in from outside.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Metadata

interface LogConfigAware {
    fun setMetadata(metadata: Metadata)

    fun setLogConfig(logConfig: LogConfig)
}
