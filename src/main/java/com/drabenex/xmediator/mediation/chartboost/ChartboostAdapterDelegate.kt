/*
 * Extends the Chartboost delegate with an abstract callback that reports a load failure by its
 * error name.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.chartboost.sdk.ChartboostDelegate

abstract class ChartboostAdapterDelegate : ChartboostDelegate() {

    abstract fun onAdFailedToLoad(errorName: String)

}
