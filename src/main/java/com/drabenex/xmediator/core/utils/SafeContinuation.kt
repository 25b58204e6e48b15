/*
 * Bridges callback APIs into suspend functions. wrapCallback suspends with
 * suspendCancellableCoroutine and hands block a SafeContinuation that holds both the continuation
 * and the caller's context. The callback delivers its value through that wrapper, whose checks
 * decide whether it reaches the coroutine.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Resumes at most once, and only while the caller's coroutine is still active, so callbacks that
 * fire twice or after cancellation do nothing.
 */
class SafeContinuation<T> internal constructor(
    private val continuation: CancellableContinuation<T>,
    private val context: CoroutineContext,
) {
    /**
     * Set by compareAndSet, so when two callbacks race only one resumes. A second resume on a
     * CancellableContinuation would throw IllegalStateException.
     */
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        // The activity checks run before the flag is set, so a call after cancellation neither
        // resumes nor uses up the single allowed resume.
        if (context.isActive && continuation.isActive && resumed.compareAndSet(false, true)) {
            continuation.resume(value)
        }
    }
}

/**
 * Suspends until block's callback resumes the given continuation, and returns that value.
 */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine { block(SafeContinuation(it, context)) }
