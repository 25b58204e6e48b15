/*
 * Wire form of AppStatus used in waterfall requests; only the foreground flag is carried.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.AppStatus
import com.google.gson.annotations.SerializedName

data class AppStatusDTO(
    @SerializedName("foreground") val foreground: Boolean,
) {
    companion object {
        fun from(appStatus: AppStatus): AppStatusDTO = AppStatusDTO(appStatus.foreground)
    }
}
