/*
 * Turns a BidResult's client bid outcomes into the public PrebiddingResults shape, tagging each
 * entry with a short ad-format code. Outcomes are mapped one by one in list order, and two
 * XMediatorToggles flags decide which successes survive and whether the format extras are filled.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Converts bidding results into [PrebiddingResults].
 */
internal fun BidResult.toPrebiddingResult(): PrebiddingResults {

    // mapNotNull keeps input order and drops only null branches, which happen solely for successes
    // with a null ecpm while the hashcode toggle is off.
    val prebidResults = clientBidResults.mapNotNull {
        when (val value = it.value) {
            is Either.Error -> {
                // Failures are always kept, carrying the bidder's error and the latency converted
                // to a Kotlin Duration.
                PrebidResult.FailureResult(
                    bidderName = it.configuration.bidderName,
                    bidId = it.configuration.bidSlot.bidID,
                    latency = it.latency.toKotlinDuration(),
                    error = value.error,
                    customExtras = it.configuration.bidSlot.getFormatTypeAsMap()
                )
            }

            is Either.Success -> {
                // With this toggle on, a success is kept even when its ecpm is null, so value may
                // be null downstream.
                if (XMediatorToggles.isSendApsHashcodeEnabled)
                    PrebidResult.SuccessResult(
                        bidderName = it.configuration.bidderName,
                        bidId = it.configuration.bidSlot.bidID,
                        latency = it.latency.toKotlinDuration(),
                        value = value.value.ecpm,
                        customExtras = it.configuration.bidSlot.getFormatTypeAsMap()
                    ) else {
                    // With the toggle off, a null ecpm makes let return null and the entry is
                    // dropped.
                    value.value.ecpm?.let { winBidEcpm ->
                        PrebidResult.SuccessResult(
                            bidderName = it.configuration.bidderName,
                            bidId = it.configuration.bidSlot.bidID,
                            latency = it.latency.toKotlinDuration(),
                            value = winBidEcpm,
                            customExtras = it.configuration.bidSlot.getFormatTypeAsMap()
                        )
                    }
                }

            }
        }
    }

    return PrebiddingResults(prebiddingResults = prebidResults)
}

/**
 * Returns an empty map whenever the populate-extras toggle is off; otherwise a single ad_type
 * entry.
 */
internal fun BidSlot.getFormatTypeAsMap(): Map<String, String> = if (!XMediatorToggles.isPopulateExtrasEnabled) {
    emptyMap()
} else {
    val formatTypeStr = when (this.adType) {
        AdType.BANNER -> "ban"
        AdType.INTERSTITIAL -> {
            // Only interstitials split on bid type: a VAST bid gives int_vid, any other bid type
            // gives int; unlisted ad types fall back to server.
            if (this.bidType == BidType.VAST) {
                "int_vid"
            } else {
                "int"
            }
        }

        AdType.REWARDED -> "vid"
        else -> "server"
    }

    mapOf("ad_type" to formatTypeStr)
}
