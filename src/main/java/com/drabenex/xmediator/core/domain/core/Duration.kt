/*
 * Millisecond duration built only through fromMilliseconds; minus subtracts raw values, e.g. 1500
 * minus 2000 gives -500.
 */
package com.drabenex.xmediator.core.domain.core

import kotlin.time.Duration.Companion.milliseconds

/**
 * A span of whole milliseconds; minus may go to zero or below.
 */
data class Duration private constructor(private val milliseconds: Long) {
    fun inMilliseconds(): Long = milliseconds

    fun minus(other: Duration): Duration = Duration(milliseconds - other.milliseconds)

    /**
     * Converts to kotlin.time, e.g. 1500 becomes 1.5 seconds.
     */
    fun toKotlinDuration(): kotlin.time.Duration = milliseconds.milliseconds

    companion object {
        fun fromMilliseconds(milliseconds: Long): Duration = Duration(milliseconds)
    }
}
