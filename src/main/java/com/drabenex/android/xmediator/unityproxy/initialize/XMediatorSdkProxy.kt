/*
 * Static entry point for Unity to start the SDK and to update user properties and consent. Each
 * public call wraps its work in a block for the main-thread executor and returns at once, so its
 * effect happens later, in submission order if that executor runs tasks one at a time.
 * Initialization and mediation results come back through the core SDK's lambda callbacks. These
 * are adapted here to the Unity callback interfaces, and the DTO conversion and forwarding are
 * moved onto the background executor.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic

object XMediatorSdkProxy {

  private val mainThreadExecutor: Executor = MainThreadExecutor
  private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor

  @JvmStatic
  fun initialize(
    activity: Activity,
    appKey: String,
    initSettingsDto: InitSettingsDto,
    initCallback: UnityInitCallback,
    mediationCallback: UnityMediationCallback
  ) {
    runOnUiThread {
      // The settings DTO is converted inside the block, so the conversion runs on the main thread
      // when the task executes, not on the caller's thread.
      XMediatorSdk.initialize(
        activity,
        appKey,
        initSettingsDto.toInitSettings(),
        initCallback(initCallback),
        mediationCallback(mediationCallback)
      )
    }
  }

  @JvmStatic
  fun setUserProperties(userProperties: UserPropertiesDto) {
    runOnUiThread {
      XMediatorSdk.setUserProperties(userProperties.toUserProperties())
    }
  }

  @JvmStatic
  fun setConsentInformation(consentInformation: ConsentInformationDto) {
    runOnUiThread {
      XMediatorSdk.setConsentInformation(consentInformation.toConsentInformation())
    }
  }

  // Results are forwarded to Unity off the main thread
  private fun initCallback(callback: UnityInitCallback): (InitResult) -> (Unit) = { initResult ->
    runOnBackgroundThread { callback.onComplete(initResult.toDto()) }
  }

  /**
   * Works the same way as initCallback. The thread that delivers the result is released at once,
   * and the DTO conversion and the Unity callback run on the background executor.
   */
  private fun mediationCallback(callback: UnityMediationCallback): (MediationResult) -> (Unit) = { mediationResult ->
    runOnBackgroundThread { callback.onComplete(mediationResult.toDto()) }
  }

  private fun runOnUiThread(block: () -> Unit) {
    mainThreadExecutor.execute(block)
  }

  private fun runOnBackgroundThread(block: () -> Unit) {
    backgroundThreadExecutor.execute(block)
  }
}
