package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DEFAULT_IMPRESSION_TIMEOUT
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID

/**
 * The duration covers only block; if block throws, the exception propagates and no duration is
 * produced.
 */
fun <T> measureTimeAndReturn(
    timeProvider: TimeProvider,
    block: () -> T,
): Pair<Duration, T> {
    val start = timeProvider.nowInMilliseconds()
    val result = block()
    val duration = timeProvider.nowInMilliseconds() - start
    return Pair(Duration.fromMilliseconds(duration), result)
}

/**
 * Every Throwable becomes an error result: SocketTimeoutException maps to SocketTimeout, anything
 * else to Unexpected carrying the message.
 */
suspend fun <T> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> =
    try {
        retrofitRequest().success()
    } catch (e: Throwable) {
        XMediatorLogger.error(Category.apiRequest) {
            "Error: ${e.message}"
        }
        XMediatorLogger.debug(Category.apiRequest) {
            "Stacktrace: ${e.stackTrace.joinToString("\n")}"
        }
        if (e is SocketTimeoutException) {
            HttpError.SocketTimeout.error()
        } else {
            // A null exception message becomes an empty string.
            HttpError.Unexpected(e.message.orEmpty()).error()
        }
    }

private val logCategory = Category("API-REQUEST")

val Category.Companion.apiRequest: Category
    get() = logCategory

inline fun <reified T: Any> Any.asTypeOrNull() = this as? T

inline fun <reified T: Any> Any.asTypeOrDefault(default: T) = this as? T ?: default

/**
 * Name of the first successful instance in the load result; null when none succeeded or it has no
 * information.
 */
fun Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>.getNetworkName(): String? =
    value.loadResult.instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
        ?.information?.name

fun ResolveWaterfallResult.Success.getNetworkName(): String? =
    loadResult.instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
        ?.information?.name

/**
 * Falls back to DEFAULT_IMPRESSION_TIMEOUT when the ad configuration has no impression timeout.
 */
fun ResolveWaterfallResult.Success.getImpressionTimeout(): Long =
    loadResult.adConfiguration.impressionTimeout ?: DEFAULT_IMPRESSION_TIMEOUT

/**
 * Returns the last portion of UUID separated by "-"
 */
fun UUID.short() = toString().split("-").last()

/**
 * Executes a block of code and returns the result, or handles any exceptions that occur.
 *
 * @param error A lambda function to handle any exceptions that occur.
 * @param func The block of code to be executed.
 */
inline fun <T> safeCall(crossinline error: (Exception) -> Unit = {}, func: () -> T) =
    try {
        func()
    } catch (e: Exception) {
        // error runs before logging, so if it throws, nothing is logged and its exception escapes.
        error(e)
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
    }

/**
 * Executes a block of code and returns the result, or handles any exceptions that occur.
 *
 * @param default Result returned if catches any error inside func
 * @param func The block of code to be executed.
 */
inline fun <T> safeCall(default: T, func: () -> T): T =
    try {
        func()
    } catch (e: Exception) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        // Only Exception subclasses fall back to default; an Error still propagates.
        default
    }

// Returns the constant of enum T whose mapped value equals the given value, or null
inline fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? =
    enumValues<T>().firstOrNull { this(it) == value }
