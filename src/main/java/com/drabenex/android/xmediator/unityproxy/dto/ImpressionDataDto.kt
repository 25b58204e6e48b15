/*
 * Impression data for Unity; from copies the placement id, network name and eCPM one to one from
 * ImpressionData.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

data class ImpressionDataDto(val placementId: String, val networkName: String, val ecpm: Float) {
  companion object {
    fun from(impressionData: ImpressionData): ImpressionDataDto =
      ImpressionDataDto(impressionData.placementId, impressionData.networkName, impressionData.ecpm)
  }
}
