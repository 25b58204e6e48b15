/*
 * Checks client-side bidding end to end: an extra partner in `client_bidding` mode names
 * `FixedBidderNetwork` as its class, which bids 3.5 on an interstitial slot. The bid must reach
 * both the listener's prebidding results and the waterfall request's `client_bids`. The load
 * itself is still won by the Chartboost instance.
 */
package com.drabenex.xmediator.jobs

import adserver.AdServer
import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.Bid
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test

/** A client bidder as an app hands it in (the server names its class): bids 3.5 on interstitials. */
class FixedBidderNetwork : ClientBidderNetwork {
    /**
     * Reports the network as not initialized.
     */
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) =
        Either.Success<AdapterLoadError, Boolean>(false)

    override suspend fun initialize(params: Map<String, Any?>, applicationContext: Context, activity: WeakReference<Activity>) =
        Either.Success<AdapterLoadError, Unit>(Unit)

    override fun createInterstitialBidderAdapter(bidSlot: BidSlot, consent: ConsentConfiguration) =
        Either.Success<AdapterLoadError, BidderAdapter>(object : BidderAdapter {
            // Every bid is 3.5, whatever the slot.
            override suspend fun bid() = Either.Success<AdapterLoadError, Bid>(Bid(3.5f))
        })
}

class PrebiddingJobTest : JobTest() {
    @Test
    fun clientBidReachesListenerAndWaterfallRequest() {
        // The extra partner is appended after Chartboost, with one interstitial bid slot "slot-1".
        startServer(serverConfig(partners = """, {"name": "bidder", "classname": "${FixedBidderNetwork::class.java.name}",
            "mode": "client_bidding", "bid_slots": {"interstitial": [{"bid_id": "slot-1", "ad_type": "itt", "bid_type": "mraid"}]}}"""))
        initialize()
        val events = Events()
        Interstitial.create(activity, "interstitial", false, false).apply { setListener(events); load(null) }
        idleUntil { events.list.isNotEmpty() }

        // Prebidding results go to `events.prebid`, not to the event list.
        assertEquals(listOf("loaded chartboost"), events.list)
        val bid = events.prebid!!.prebiddingResults.single() as PrebidResult.SuccessResult
        assertEquals(listOf("bidder", "slot-1", 3.5f), listOf(bid.bidderName, bid.bidId, bid.value))
        val sent = server.requests(AdServer.WATERFALL).single().json().getAsJsonArray("client_bids").single().asJsonObject
        // Gson's `asString` renders the numeric `ecpm` 3.5 as "3.5".
        assertEquals(listOf("bidder", "slot-1", "3.5"), listOf("bidder_name", "bid_id", "ecpm").map { sent[it].asString })
    }
}
