/*
 * Callback telling the app that the user earned the reward.
 */
package com.drabenex.xmediator.core.api.listeners

interface RewardListener {
    fun onEarnedReward()
}
