/*
 * Lists bid formats with their string codes. parse needs an exact, case-sensitive match and calls
 * error otherwise.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast");

    companion object {
        fun parse(value: String) = when (value) {
            MRAID.value -> MRAID
            VAST.value -> VAST
            else -> error("Unknown BidType: $value")
        }
    }
}
