/*
 * Callbacks for the show stage of an ad; click and impression have empty defaults, so implementers
 * may skip them.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

interface ShowListener {

    fun onShowed()

    fun onClicked() {}

    fun onDismissed()

    fun onFailedToShow(showError: ShowError)

    fun onImpression(impressionData: ImpressionData) {}
}
