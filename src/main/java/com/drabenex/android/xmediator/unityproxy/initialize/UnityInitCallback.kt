/*
 * Unity receives the SDK initialization outcome through onComplete, as a flattened InitResultDto.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

/**
 * Implemented on the Unity side; called on the background executor.
 */
interface UnityInitCallback {
  fun onComplete(initResult: InitResultDto)
}
