package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

interface LoadListener {

    fun onLoaded(loadResult: LoadResult)
    /**
     * A failed load delivers a LoadResult alongside the error when one exists, otherwise null.
     */
    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    /**
     * This has an empty default, so implementers may ignore prebidding results.
     */
    fun onPrebiddingFinished(result: PrebiddingResults) {}
}
