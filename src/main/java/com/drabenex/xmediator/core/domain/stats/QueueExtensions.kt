/*
 * Trims stat queues to a sliding window. For example, a queue of five entries with count 3 polls
 * twice and keeps the newest three. A count of 0 empties the queue.
 */
package com.drabenex.xmediator.core.domain.stats

import java.util.Queue

/**
 * Drops the oldest entries at the head until at most count remain. One name per element type,
 * since generic overloads would share a JVM signature.
 */
internal fun Queue<Float>.keepLastFloat(count: Int) {
    while (size > count) poll()
}

internal fun Queue<Long>.keepLastLong(count: Int) {
    while (size > count) poll()
}
