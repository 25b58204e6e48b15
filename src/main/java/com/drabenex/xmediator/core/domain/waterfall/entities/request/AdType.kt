/*
 * Defines three ad formats, each pairing a short code with a display name; parse maps a code back
 * to its constant.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType(val value: String, val longName: String) {
    BANNER("ban", "Banner"),
    INTERSTITIAL("itt", "Interstitial"),
    REWARDED("rew", "Rewarded");

    companion object {
        /**
         * The match is exact and case-sensitive, and any other string throws IllegalStateException
         * through error.
         */
        fun parse(value: String): AdType {
            return when (value) {
                BANNER.value -> BANNER
                INTERSTITIAL.value -> INTERSTITIAL
                REWARDED.value -> REWARDED
                else -> error("Unknown AdType: $value")
            }
        }
    }
}
