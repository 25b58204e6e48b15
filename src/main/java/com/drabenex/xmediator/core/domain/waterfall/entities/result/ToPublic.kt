/*
 * Narrows the internal result to what the public API exposes, leaving out instances, stats and
 * notify params.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * The public view of a load: the winner's name and ecpm (null when nothing filled) and the extras.
 */
internal fun InternalLoadResult.toPublic(): LoadResult {
    // When this is null, networkName and ecpm are both null.
    val winner = successResultOrNull()?.information
    return LoadResult(
        waterfallId = waterfallId,
        lifecycleId = lifecycleId,
        networkName = winner?.name,
        ecpm = winner?.ecpm,
        extras = extras,
    )
}
