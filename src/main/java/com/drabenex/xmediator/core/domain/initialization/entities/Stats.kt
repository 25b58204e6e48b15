/*
 * Carries the server's info level into StatsParams. A StatsParams built with no argument has the
 * level UNSET.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel

/**
 * The server's report spec: how much device-property detail the stats carry.
 */
data class Stats(val infoLevel: InfoLevel)

data class StatsParams(val infoLevel: InfoLevel = InfoLevel.UNSET) {
    companion object {
        fun fromStats(stats: Stats): StatsParams = StatsParams(stats.infoLevel)
    }
}
