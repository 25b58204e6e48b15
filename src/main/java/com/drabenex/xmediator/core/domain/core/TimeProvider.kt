/*
 * Clock abstraction; nowInSeconds truncates, e.g. 1999 ms gives 1.
 */
package com.drabenex.xmediator.core.domain.core

fun interface TimeProvider {
    fun nowInMilliseconds(): Long
}

fun TimeProvider.nowInSeconds(): Long = nowInMilliseconds() / 1000
