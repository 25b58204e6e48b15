/*
 * Represents a banner's autorefresh setting: either never, or after a set interval.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class AutorefreshTime {
    object Never : AutorefreshTime()
    data class Milliseconds(val value: Long) : AutorefreshTime()
}
