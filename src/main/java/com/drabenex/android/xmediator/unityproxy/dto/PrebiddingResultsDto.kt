/*
 * Carries prebid results to Unity as an array; from copies the list into a new array.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

data class PrebiddingResultsDto(val prebiddingResults: Array<PrebidResult>) {
  // Compares the arrays element by element, as MediationResultDto does.
  override fun equals(other: Any?): Boolean =
    this === other || other is PrebiddingResultsDto && prebiddingResults.contentEquals(other.prebiddingResults)

  /**
   * Content hash, matching equals, so equal DTOs hash alike; the generated data-class versions
   * would compare the arrays by reference.
   */
  override fun hashCode(): Int = prebiddingResults.contentHashCode()

  companion object {
    fun from(result: PrebiddingResults): PrebiddingResultsDto =
      PrebiddingResultsDto(result.prebiddingResults.toTypedArray())
  }
}
