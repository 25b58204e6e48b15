/*
 * Creates a banner bidder adapter for a client bidding network. It packs the bid slot, the consent
 * settings and this factory's banner size into a BannerBidderConfiguration, then asks the network
 * to build the adapter from it.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration

/**
 * The size is fixed for each factory instance and defaults to Banner.Size.Phone, so every adapter
 * this factory creates uses the same size.
 */
class BannerBidderAdapterFactory(
    val size: Banner.Size = Banner.Size.Phone
) : BidderAdapterFactory {
    override suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consent: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        val bannerSize = BannerSize.from(size)
        val bannerBidderConfiguration = BannerBidderConfiguration(
            bidSlot,
            consent,
            bannerSize
        )

        // Success or AdapterLoadError comes straight from the network, and this factory adds no
        // error handling of its own.
        return clientBidderNetwork.createBannerBidderAdapter(bannerBidderConfiguration)
    }
}
