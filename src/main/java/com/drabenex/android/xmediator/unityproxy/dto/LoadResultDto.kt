/*
 * Copies a LoadResult field by field for Unity. networkName and ecpm stay null when no instance
 * filled, and extras is the same map, not a copy.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadResult

data class LoadResultDto(
  val waterfallId: String,
  val lifecycleId: String,
  val networkName: String?,
  val ecpm: Float?,
  val extras: Map<String, Any>
) {
  companion object {
    fun from(loadResult: LoadResult): LoadResultDto = LoadResultDto(
      waterfallId = loadResult.waterfallId,
      lifecycleId = loadResult.lifecycleId,
      networkName = loadResult.networkName,
      ecpm = loadResult.ecpm,
      extras = loadResult.extras
    )
  }
}
