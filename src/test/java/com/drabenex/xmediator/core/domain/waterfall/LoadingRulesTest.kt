/*
 * Tests waterfall resolution end to end. ResolveWaterfall uses real factories and loaders, but its
 * WaterfallRepository returns whatever response holds. FakeNetwork is loaded by class name and
 * creates Ad adapters; their params decide how far creation advances clock and whether loading
 * succeeds, fails or never answers. The file-level clock and log record time and every create,
 * load and destroy, so tests can check order and per-instance durations. Other tests cover
 * notification, a client bidder timing out in the auction, and x_ifa persistence.
 */
package com.drabenex.xmediator.core.domain.waterfall

import android.app.*
import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.api.entities.*
import com.drabenex.xmediator.core.di.getDataStore
import com.drabenex.xmediator.core.domain.banner.*
import com.drabenex.xmediator.core.domain.consent.*
import com.drabenex.xmediator.core.domain.core.*
import com.drabenex.xmediator.core.domain.initialization.entities.*
import com.drabenex.xmediator.core.domain.mediation.*
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.*
import com.drabenex.xmediator.core.domain.prebid.adapters.*
import com.drabenex.xmediator.core.domain.prebid.entities.*
import com.drabenex.xmediator.core.domain.tracking.*
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.actions.*
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.*
import com.drabenex.xmediator.core.domain.waterfall.entities.result.*
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult.*
import com.drabenex.xmediator.core.infrastructure.prebid.*
import com.drabenex.xmediator.core.infrastructure.providers.*
import com.drabenex.xmediator.core.infrastructure.repositories.*
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import java.lang.ref.WeakReference

/**
 * Read through TimeProvider. Only adapter creation advances it, so each recorded duration equals
 * the create params added during that instance.
 */
private var clock = 0L
/**
 * File-level so that Ad and FakeNetwork, built from a class name, can write to it.
 */
private val log = mutableListOf<String>()

/** A network the SDK loads by class name; params say how long creation takes and how the load ends. */
class FakeNetwork : MediationNetwork, ClientBidderNetwork {
    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) = true.success()
    override suspend fun initialize(params: Map<String, Any?>, applicationContext: Context, activity: WeakReference<Activity>) = Unit.success()
    override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activityWeakReference: WeakReference<Activity>) =
        Ad(params["id"] as String, params["load"] as String).also { log += "create ${it.id}"; clock += params["create"] as Long }.success()
    override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activityWeakReference: WeakReference<Activity>) = TODO()
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activityWeakReference: WeakReference<Activity>) = TODO()
    override fun createBannerBidderAdapter(bannerBidderConfiguration: BannerBidderConfiguration) = object : BidderAdapter {
        // A slot named slow suspends until cancelled, so only the auction's timeout ends it; any
        // other slot bids 1.5.
        override suspend fun bid() = if (bannerBidderConfiguration.bidSlot.bidID == "slow") awaitCancellation() else Bid(1.5f).success()
    }.success()
}

class Ad(val id: String, private val load: String) : InterstitialAdapter() {
    override fun isReady() = true
    override fun onLoad() {
        log += "load $id"
        // Any other value, such as hang, never calls back, so only the instance timeout ends the
        // load.
        if (load == "ok") loadListener!!.onLoaded() else if (load == "fail") loadListener!!.onFailedToLoad(RequestFailed())
    }
    override fun onShowed(activity: Activity) {}
    override fun onDestroy() { log += "destroy $id" }
}

@RunWith(RobolectricTestRunner::class)
internal class LoadingRulesTest {
    /**
     * log outlives each test, and JUnit makes a new instance per test, so emptying it here
     * isolates tests.
     */
    init { log.clear() }
    val app = RuntimeEnvironment.getApplication()
    val time = TimeProvider { clock }
    val session = SessionParamsRepositoryDefault
    val consent = object : CMPEnrichedConsentRepository { override suspend fun get() = CMPEnrichedConsent() }
    val details = AppDetails("key", "android", "1", "pkg", "1", null)
    val devices = DeviceProviderDefault(object : XIfaProvider { override suspend fun get() = "x" }, app)
    /**
     * Dispatchers.Default fills both the main and the IO role.
     */
    val dispatchers = CoroutineDispatchers(Dispatchers.Default, Dispatchers.Default)
    val payloads = mutableListOf<String>()
    /**
     * Parent of the stats and notifier scopes; tests join its children to wait for background
     * sends. A SupervisorJob keeps one failing child from cancelling the others.
     */
    val jobs = SupervisorJob()
    /**
     * Starts as a 500 error; resolve(...) replaces it with a success.
     */
    var response: Either<HttpError, Waterfall> = error(HttpError.Unexpected("500"))
    val stats = StatsRepositoryDefault(app, time, session, emptyList(), CoroutineScope(jobs))

    /**
     * on turns tracking on or off; each payload's event is recorded in payloads.
     */
    fun notifier(on: Boolean) = NotifierService(
        NotificationPayloadFactory("p", AdType.INTERSTITIAL, details, UserPropertiesService(), session, devices),
        object : NotifierRepository { override suspend fun notify(payload: NotificationPayload) = Unit.success().also { payloads += payload.event } },
        on, "u", CoroutineScope(jobs + Dispatchers.IO),
    )

    val resolve = ResolveWaterfall(
        "p",
        WaterfallRequestFactory("p", AdType.INTERSTITIAL, false, false, session, details, devices, stats, UserPropertiesService(), AppStatusProviderDefault(), null, consent),
        object : WaterfallRepository { override suspend fun find(waterfallRequest: WaterfallRequest) = response },
        AdapterLoader("u", CachingMediationNetworkWrapperProvider(), dispatchers, app, WeakReference<Activity>(null), InterstitialLoadableFactory(), time),
        dispatchers, time, stats, "u", notifier(true), false,
    )

    fun resolve(vararg instances: WaterfallAdapterConfiguration) = runBlocking {
        // The waterfall holds the given instances in order and never autorefreshes; resolution
        // gets no bids and no custom properties.
        response = success(Waterfall("w", "l", instances.toList(), -1, 0, AutorefreshTime.Never, null))
        resolve(BidResult(emptyList(), emptyList()), CustomProperties())
    }

    /**
     * Each instance points at FakeNetwork with params it reads back and price 1f, which reappears
     * in ImpressionData. create is how far creation moves clock.
     */
    fun instance(id: String, load: String, timeout: Long = 1000, create: Long = 0) = WaterfallAdapterConfiguration(
        id, id, FakeNetwork::class.java.name, mapOf("id" to id, "load" to load, "create" to create), 1f, Duration.fromMilliseconds(timeout), -1, null,
    )

    @Test
    fun triesInstancesInOrderPastFailuresAndTimeoutsEachInItsOwnTimeout() {
        val instances = listOf(
            instance("a", "fail"), instance("b", "hang", timeout = 50),
            // c's creation spends its whole timeout, so its load times out unattempted; d's own timeout is fresh.
            instance("c", "ok", timeout = 500, create = 800), instance("d", "ok", timeout = 500, create = 100), instance("e", "ok"),
        )
        val result = (resolve(*instances.toTypedArray()) as Either.Success).value
        val info = instances.map { it.toInstanceInformation() }
        val ms = Duration::fromMilliseconds
        // a fails at once. b hangs past its 50 ms but records 0, because clock never moved. c's
        // 800 exceeds its 500 ms. d spends 100 and fills. e is never tried.
        assertEquals(
            listOf(Failure(info[0], RequestFailed(), ms(0)), Failure(info[1], Timeout, ms(0)), Failure(info[2], Timeout, ms(800)), Success(info[3], ms(100))),
            result.loadResult.instances,
        )
        assertEquals("d", (result.adapter as Ad).id)
        // The impression belongs to the instance that filled, not to the first one tried.
        assertEquals(ImpressionData("p", "d", 1f), ImpressionData.from(result.loadResult.toPublic(), "p"))
        // c is created and destroyed without a load. d is not destroyed, because it is the adapter
        // returned.
        assertEquals("create a,load a,destroy a,create b,load b,destroy b,create c,destroy c,create d,load d", log.joinToString(","))
    }

    @Test
    fun noFillIsNotifiedUnlikeRequestFailureAndTrackingOffSendsNothing() {
        // One failing instance still resolves successfully, but with no adapter: a no fill, not an
        // error.
        val noFill = (resolve(instance("a", "fail")) as Either.Success).value
        assertNull(noFill.adapter)
        assertFalse(noFill.loadResult.isSuccessful)
        assertNull(ImpressionData.from(noFill.loadResult.toPublic(), "p"))
        response = error(HttpError.Unexpected("500"))
        // A repository error instead comes back as ResolveWaterfallResult.Failure.
        assertEquals(error(ResolveWaterfallResult.Failure(HttpError.Unexpected("500"))), runBlocking { resolve(BidResult(emptyList(), emptyList()), CustomProperties()) })
        // With tracking off, notifying a click sends nothing.
        notifier(false).notify("click", noFill.loadResult)
        runBlocking { jobs.children.toList().joinAll() }
        // The no-fill resolution sent a load event; the failed request and the click sent nothing.
        assertEquals(listOf("load"), payloads)
    }

    @Test
    fun bidderTimingOutInTheAuctionFailsWhileOthersStillCount() {
        // session is a shared object, so these settings stay in place for later code.
        session.initParams = InitParams(0, 300)
        // Two client-bidding partners on placement p, each with a banner slot named after it;
        // FakeNetwork's bidder hangs for slow.
        session.partners = listOf("slow", "fast").map {
            Partner(it, FakeNetwork::class.java.name, PartnerMode.CLIENT_BIDDING, emptyMap(), mapOf("p" to listOf(BidSlot(it, AdType.BANNER, BidType.MRAID))))
        }
        val getBids = GetBidsDefault.create(
            "p", session, BannerBidderAdapterFactory(), BannerServerBidderAdapterFactory(), CachingMediationNetworkWrapperProvider(),
            consent, TimeProvider { System.currentTimeMillis() }, app, WeakReference<Activity>(null), "u",
        )
        // slow ends as an InstanceError named Timeout while fast still bids 1.5. withTimeout(5000)
        // fails the test instead of hanging it if the auction never returns.
        assertEquals(
            listOf("slow" to error(InstanceError(Timeout.toString())), "fast" to success(Bid(1.5f))),
            runBlocking { withTimeout(5000) { getBids() } }.clientBidResults.map { it.configuration.bidderName to it.value },
        )
    }

    @Test
    fun xIfaIsMadeOnceAndKeptInTheDataStore() {
        val store = app.getDataStore()
        val ids = runBlocking { listOf(DataStoreXIfaProvider(store).get(), DataStoreXIfaProvider(store).get(), store.data.first()[stringPreferencesKey("x_ifa")]) }
        // Two providers on one store return the same id, and the store holds it under x_ifa.
        assertEquals(1, ids.toSet().size)
        // The stored id parses as a UUID.
        assertNotNull(java.util.UUID.fromString(ids[0]))
    }
}
