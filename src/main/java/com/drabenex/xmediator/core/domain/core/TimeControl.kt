/*
 * Gives successive suspending runs one shared timeout budget. Each run gets only the time that
 * earlier runs have not used up. The time a run measures is then added to the running total.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.withTimeoutOrNull

internal class TimeControl(
    private val timeout: Duration,
    private val timeProvider: TimeProvider,
) {
    /**
     * Total milliseconds measured across all runs. Nothing resets it, so the budget only shrinks.
     */
    private var duration = 0L

    fun elapsedTime() = Duration.fromMilliseconds(duration)

    suspend fun <T> run(
        loadError: AdapterLoadError = AdapterLoadError.Timeout,
        block: suspend () -> Either<AdapterLoadError, T>,
    ): Either<AdapterLoadError, T> {
        val startTime = timeProvider.nowInMilliseconds()
        // Example: a 3000 ms timeout after runs totalling 1200 ms leaves 1800 ms for this block.
        val remainingTimeout = timeout.minus(Duration.fromMilliseconds(duration))
        val value = remainingTimeout.withTimeOut({ block() }, loadError)
        val endTime = timeProvider.nowInMilliseconds()
        // This line is reached only after the timed call returns, so elapsedTime counts only those
        // runs.
        duration += endTime - startTime
        return value
    }

    private suspend fun <T> Duration.withTimeOut(
        block: suspend () -> Either<AdapterLoadError, T>,
        loadError: AdapterLoadError,
    ): Either<AdapterLoadError, T> {
        // A null from withTimeoutOrNull means the budget ran out. In that case loadError, which
        // defaults to Timeout, is passed to error.
        return withTimeoutOrNull(inMilliseconds()) { block() }
            ?: error(loadError)
    }
}
