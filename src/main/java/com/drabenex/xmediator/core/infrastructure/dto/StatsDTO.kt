/*
 * Reads the stats section of the init response into the domain Stats.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.xmediator.core.domain.initialization.entities.Stats
import com.google.gson.annotations.SerializedName

/**
 * A missing or unknown info_level becomes UNSET.
 */
data class StatsDTO(
    @SerializedName("info_level") val infoLevel: String?,
) {
    /**
     * Names are compared ignoring case. A null infoLevel matches no constant, since equals with a
     * null argument returns false.
     */
    fun toStats(): Stats =
        Stats(InfoLevel.values().firstOrNull { it.name.equals(infoLevel, ignoreCase = true) } ?: InfoLevel.UNSET)
}
