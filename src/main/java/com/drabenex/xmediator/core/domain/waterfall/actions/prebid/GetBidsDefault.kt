/*
 * Collects bids from every bidding partner for one placement and packs them into a BidResult for
 * the waterfall request. invoke starts one coroutine per client bid slot and one per
 * server-bidding partner, and all of them share one consent snapshot read up front. Each coroutine
 * initializes its partner's network if needed, creates the matching bidder and asks it for a bid
 * or token under its own TimeControl. Failures stay inside each result as an Either, so an error
 * from one partner does not affect the others.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeControl
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.lang.ref.WeakReference

private val logCategory = Category("PREBID")

/**
 * Runs one auction for the placement: every client bidder slot and every server bidder bids at
 * once, each within the auction timeout, which covers network init, bidder creation and the bid.
 */
class GetBidsDefault private constructor(
    private val placementId: String,
    private val sessionParamsRepository: SessionParamsRepository,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) {
    // Client results come first and server results second, each in partner order, with client
    // slots in slot order within a partner, because awaitAll keeps the order of its list.
    suspend operator fun invoke(): BidResult {
        val partners = sessionParamsRepository.getBiddingPartners()
        // With no bidding partners, consent is not read and no coroutine starts.
        if (partners.isEmpty()) return BidResult(emptyList(), emptyList())
        // Read once, so every bid in this auction sees the same consent even if it changes
        // meanwhile.
        val consent = cmpEnrichedConsentRepository.get()
        // coroutineScope waits for every async child. If one throws instead of returning an error,
        // the others are cancelled and the exception propagates.
        return coroutineScope {
            // One bid per slot the partner has for this placement; a client partner with no slots
            // here adds nothing. For example, partner A with two slots and partner B with none
            // give two client bids.
            val clientBids = partners.filter { it.mode == PartnerMode.CLIENT_BIDDING }.flatMap { partner ->
                partner.bidSlots[placementId].orEmpty().map { slot -> async { clientBid(partner, slot, consent) } }
            }
            // Server bids are not per slot: there is one per server-bidding partner, whatever its
            // bid slots.
            val serverBids = partners.filter { it.mode == PartnerMode.SERVER_BIDDING }
                .map { partner -> async { serverBid(partner, consent) } }
            BidResult(clientBids.awaitAll(), serverBids.awaitAll())
        }
    }

    private suspend fun clientBid(partner: Partner, slot: BidSlot, consent: CMPEnrichedConsent): ClientBidResult {
        // Created inside the coroutine, so each bid's timeout and latency start when that bid
        // starts. auctionTimeout is read again from the session params for every bid.
        val timeControl = TimeControl(auctionTimeout(), timeProvider)
        val value = timeControl.run {
            // The chain stops at the first error: an init failure, a network that is not a
            // ClientBidderNetwork (UnsupportedType), a failed bidder creation, or a failed bid.
            initNetwork(partner, consent)
                .then { network ->
                    (network as? ClientBidderNetwork)?.let { bidderAdapterFactory.create(it, slot, consent) }
                        ?: Either.Error(AdapterLoadError.UnsupportedType)
                }
                .then { it.bid() }
        }
        XMediatorLogger.debug(logCategory) { "($uuid) Client bid ${partner.name} ${slot.bidID}: $value" }
        // The AdapterLoadError is turned into an InstanceError built from its toString text,
        // whereas serverBid keeps the AdapterLoadError itself.
        return ClientBidResult(
            configuration = ClientBidderConfiguration(partner.name, slot),
            latency = timeControl.elapsedTime(),
            value = when (value) {
                is Either.Error -> Either.Error(InstanceError(value.error.toString()))
                is Either.Success -> Either.Success(value.value)
            },
        )
    }

    // Same chain as clientBid, but the network must be a ServerBidderNetwork and the result is the
    // bidder's token.
    private suspend fun serverBid(partner: Partner, consent: CMPEnrichedConsent): ServerBidResult {
        val timeControl = TimeControl(auctionTimeout(), timeProvider)
        val value = timeControl.run {
            initNetwork(partner, consent)
                .then { network ->
                    (network as? ServerBidderNetwork)?.let { serverBidderAdapterFactory.create(it) }
                        ?: Either.Error(AdapterLoadError.UnsupportedType)
                }
                .then { it.getToken() }
        }
        XMediatorLogger.debug(logCategory) { "($uuid) Server bid ${partner.name}: $value" }
        // Latency is the elapsed time of this bid's TimeControl, reported whether the bid
        // succeeded or not.
        return ServerBidResult(partner.name, timeControl.elapsedTime(), value)
    }

    // Looks up the network wrapper by the partner's classname and initializes it, through
    // initIfRequired, with the partner's init data plus consent. It then returns the wrapped
    // network; an error from either the lookup or the init is passed through.
    private suspend fun initNetwork(partner: Partner, consent: CMPEnrichedConsent): Either<AdapterLoadError, InitializableNetwork> =
        cachingMediationNetworkWrapperProvider.get(partner.classname).then { wrapper ->
            wrapper.initIfRequired(partner.toInitPartner().addConsentInformation(consent), application, activityWeakReference)
                .then { Either.Success(wrapper.network) }
        }

    // Milliseconds from the init params, converted to a Duration.
    private fun auctionTimeout() = Duration.fromMilliseconds(sessionParamsRepository.initParams.auctionTimeout)

    companion object {
        // The only way to build this class, since the constructor is private; being internal, it
        // keeps construction inside the module while the type stays public.
        internal fun create(
            placementId: String,
            sessionParamsRepository: SessionParamsRepository,
            bidderAdapterFactory: BidderAdapterFactory,
            serverBidderAdapterFactory: ServerBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
            timeProvider: TimeProvider,
            application: Application,
            activityWeakReference: WeakReference<Activity>,
            uuid: String,
        ) = GetBidsDefault(
            placementId,
            sessionParamsRepository,
            bidderAdapterFactory,
            serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository,
            timeProvider,
            application,
            activityWeakReference,
            uuid,
        )
    }
}

/**
 * Runs block on a success and passes an error through.
 */
private inline fun <T, R> Either<AdapterLoadError, T>.then(block: (T) -> Either<AdapterLoadError, R>): Either<AdapterLoadError, R> =
    when (this) {
        is Either.Error -> Either.Error(error)
        is Either.Success -> block(value)
    }
