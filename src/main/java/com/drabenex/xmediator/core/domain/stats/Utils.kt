/*
 * Helpers for stats. The ecpm list helpers produce the last value, count, mean and population
 * deviation under an optional key prefix.
 */
package com.drabenex.xmediator.core.domain.stats

import kotlin.math.pow
import kotlin.math.sqrt

internal fun String.classnameToShortName(): String {
    // Keeps the text after the last dot, so a.b.Network gives Network. A name with no dot comes
    // back whole.
    return split(".").last()
}

/**
 * This is the population deviation because it divides by size. For example, [1, 3] has mean 2 and
 * deviation 1. An empty list gives NaN.
 */
internal fun List<Float>.standardDeviation(): Double {
    // average
    var sum = 0.0
    for (a in this) {
        sum += a
    }
    // Sums in Double, so large lists of Floats lose less precision before the division.
    val mean = sum / size

    // sd
    sum = 0.0
    for (a in this) {
        sum += (a - mean).pow(2.0)
    }
    return sqrt(sum / size)
}

internal fun List<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any?> {
    // An empty list yields no keys, so no NaN values are reported.
    return if (isEmpty()) {
        emptyMap()
    } else {
        // With prefix "h_" and [1, 3], this gives h_cpm_last 3, h_impression_count 2,
        // h_cpm_average 2.0 and h_cpm_standard_deviation 1.0.
        mapOf(
            "${prefix}cpm_last" to last(),
            "${prefix}impression_count" to size,
            "${prefix}cpm_average" to averageOrZero(),
            "${prefix}cpm_standard_deviation" to standardDeviation(),
        )
    }
}

// TODO: Consider writing using Kahan algorithm instead
internal fun Iterable<Float>.averageOrZero(): Float {
    // average() of an empty iterable is NaN, and that becomes 0.
    return average().takeIf { !it.isNaN() }?.toFloat() ?: 0f
}
