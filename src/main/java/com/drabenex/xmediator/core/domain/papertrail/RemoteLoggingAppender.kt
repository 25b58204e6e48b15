/*
 * Appender that forwards log lines to a remote host. The logging system feeds it metadata and
 * config through the setters. Each sendLog call filters the message, formats one text line and
 * posts it asynchronously. Both fields are volatile, so values set on one thread are seen by
 * sendLog on another.
 */
package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Posts each log line that passes the config's level and categories to HostSupplier.loggerHost.
 * Nothing is sent until a LogConfig is set. It never logs through XMediatorLogger, and failures
 * are dropped.
 */
internal class RemoteLoggingAppender : LoggingAppender, LogConfigAware {
    @Volatile
    private var metadata: Metadata? = null
    @Volatile
    private var logConfig: LogConfig? = null
    /**
     * The HTTP client is created when the first line passes the filters.
     */
    private val client by lazy { OkHttpClient() }

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
    }

    override fun sendLog(category: Category, level: Level, message: String) {
        val config = logConfig ?: return
        // A message goes out only when its level's verbosity is at least the configured level's
        // verbosity.
        if (level.verbosity < config.level.verbosity) return
        // A category set that holds a category equal to ANY admits every category. Otherwise the
        // message's own category must be in the set.
        if (ANY !in config.categories && category !in config.categories) return
        // The session field is empty while no metadata has been set.
        val line = "${level.name} [${category.name}] app=${config.appKey} user=${config.userId} " +
            "country=${config.deviceCountry} session=${metadata?.sessionId.orEmpty()} $message"
        // runCatching swallows exceptions from building or enqueuing the request, such as an
        // invalid host URL, so logging never throws to the caller.
        runCatching {
            val request = Request.Builder()
                .url(HostSupplier.loggerHost)
                .post(line.toRequestBody(TEXT))
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}

                // The response is closed so its connection is released. Its status is ignored.
                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        }
    }

    private companion object {
        val ANY = Category("ANY")
        val TEXT = "text/plain; charset=utf-8".toMediaType()
    }
}
