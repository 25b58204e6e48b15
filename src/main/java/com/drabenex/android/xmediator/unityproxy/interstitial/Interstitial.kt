/*
 * Wraps one core interstitial ad for Unity. Create, load, show and destroy are each queued on the
 * main-thread executor. Events from the core ad are converted to DTOs and relayed to the Unity
 * listener on the background executor. Create must be queued before any other call, because the
 * wrapped ad is assigned only inside create's task. Both executors are constructor parameters with
 * shared defaults, so other executors can be passed in.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebiddingResultsDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor
import com.drabenex.xmediator.core.api.Interstitial as XMediatorInterstitial

class Interstitial(
  private val mainThreadExecutor: Executor = MainThreadExecutor,
  private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {
  /**
   * Assigned only inside create's main-thread task. A load, show or destroy task that runs before
   * then throws UninitializedPropertyAccessException. Calling create again replaces the reference
   * without destroying the previous ad.
   */
  private lateinit var interstitial: XMediatorInterstitial

  fun create(activity: Activity, placementId: String, test: Boolean, verbose: Boolean, interstitialListener: UnityInterstitialListener) {
    runOnUiThread {
      interstitial = XMediatorInterstitial.create(activity, placementId, test, verbose)
      // The listener is attached right after creation in the same task, so no event from the new
      // ad can arrive before it is in place.
      interstitial.setListener(BackgroundInterstitialListener(interstitialListener))
    }
  }

  fun load(customProperties: CustomPropertiesDto?) {
    runOnUiThread {
      // A null properties DTO passes null to load rather than an empty object.
      interstitial.load(customProperties?.toCustomProperties())
    }
  }

  fun show(activity: Activity) {
    runOnUiThread {
      interstitial.show(activity)
    }
  }

  fun destroy() {
    // The reference is kept after destroy, so later calls still go to the same core ad.
    runOnUiThread {
      interstitial.destroy()
    }
  }

  private fun runOnUiThread(block: () -> Unit) {
    mainThreadExecutor.execute(block)
  }

  private fun runOnBackgroundThread(block: () -> Unit) {
    backgroundThreadExecutor.execute(block)
  }

  /**
   * Declared inner so it can use the enclosing instance's runOnBackgroundThread. Each callback
   * returns at once and leaves the conversion and forwarding to the background executor.
   */
  private inner class BackgroundInterstitialListener(private val interstitialListener: UnityInterstitialListener) : XMediatorInterstitial.Listener {
    override fun onPrebiddingFinished(result: PrebiddingResults) {
      runOnBackgroundThread { interstitialListener.onPrebiddingFinished(PrebiddingResultsDto.from(result)) }
    }

    override fun onLoaded(loadResult: LoadResult) {
      runOnBackgroundThread { interstitialListener.onLoaded(LoadResultDto.from(loadResult)) }
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
      // The partial load result is optional. Null is passed through as it is, not converted.
      runOnBackgroundThread { interstitialListener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) }) }
    }

    override fun onFailedToShow(showError: ShowError) {
      runOnBackgroundThread { interstitialListener.onFailedToShow(showError.toDto()) }
    }

    override fun onShowed() {
      runOnBackgroundThread { interstitialListener.onShowed() }
    }

    override fun onImpression(impressionData: ImpressionData) {
      runOnBackgroundThread { interstitialListener.onImpression(ImpressionDataDto.from(impressionData)) }
    }

    override fun onClicked() {
      runOnBackgroundThread { interstitialListener.onClicked() }
    }

    override fun onDismissed() {
      runOnBackgroundThread { interstitialListener.onDismissed() }
    }
  }
}
