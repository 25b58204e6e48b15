/*
 * Interstitial callbacks passed to Unity as DTOs, covering prebidding, load, show, impression,
 * click and dismissal.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebiddingResultsDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Implemented on the Unity side; called on the background executor.
 */
interface UnityInterstitialListener {
  fun onPrebiddingFinished(result: PrebiddingResultsDto)
  fun onLoaded(loadResult: LoadResultDto)
  /**
   * loadResult may be null when the failure comes without a load result.
   */
  fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)
  fun onFailedToShow(showError: ShowErrorDto)
  fun onShowed()
  /**
   * Gets only the placement, network and eCPM; this listener has no separate network-impression
   * callback.
   */
  fun onImpression(impressionData: ImpressionDataDto)
  fun onClicked()
  fun onDismissed()
}
