/*
 * Relays log messages, metadata and log configuration to a RemoteLoggingAppender while keeping the
 * last metadata and configuration it was given. Calling update() reapplies the cached metadata and
 * pushes a configuration that is refreshed from the LoggerRepository when it reports logging
 * enabled, otherwise the previously cached one. Equality and hash rest only on a constant id, so
 * any two wrappers compare equal.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.domain.papertrail.RemoteLoggingAppender
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

internal class RemoteLoggingAppenderWrapper(
    private val repository: LoggerRepository,
    private val remoteAppender: RemoteLoggingAppender = RemoteLoggingAppender()
) : LoggingAppender, LogConfigAware {

    private var metadata: Metadata? = null
    private var logConfig: LogConfig? = null
    private val id = "RemoteAppenderWrapper"

    override fun sendLog(category: Category, level: Level, message: String) {
        remoteAppender.sendLog(category, level, message)
    }

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        remoteAppender.setMetadata(metadata)
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        remoteAppender.setLogConfig(logConfig)
    }

    fun update() {
        // Nothing is re-sent until setMetadata has been called once.
        this.metadata?.also { setMetadata(it) }

        // When logging is disabled, the old cached configuration stays and is still pushed below;
        // if none is cached, nothing is pushed.
        if (repository.isLoggingEnabled()) {
            this.logConfig = repository.getLogConfig()
        }
        this.logConfig?.also { setLogConfig(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemoteLoggingAppenderWrapper

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
