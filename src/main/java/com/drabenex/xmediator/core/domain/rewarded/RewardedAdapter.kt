/*
 * An interstitial adapter with one extra listener, set through setRewardListener; null detaches
 * it.
 */
package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

abstract class RewardedAdapter : InterstitialAdapter() {
    var rewardListener: RewardListener? = null
        private set

    fun setRewardListener(listener: RewardListener?) {
        rewardListener = listener
    }
}
