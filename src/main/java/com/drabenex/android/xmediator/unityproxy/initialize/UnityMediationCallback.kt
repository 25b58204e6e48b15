/*
 * Unity receives the outcome of partner-network initialization through onComplete, as a
 * MediationResultDto.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto

/**
 * Implemented on the Unity side; called on the background executor.
 */
interface UnityMediationCallback {
  fun onComplete(mediationResult: MediationResultDto)
}
