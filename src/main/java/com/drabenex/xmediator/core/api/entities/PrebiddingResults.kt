/*
 * All prebid outcomes reported when prebidding finishes.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(val prebiddingResults: List<PrebidResult>)
