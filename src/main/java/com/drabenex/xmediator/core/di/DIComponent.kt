/*
 * Acts as the process-wide service locator for the ad SDK. initialize stores the application, app
 * key, client version and HTTP client, and lazily built singletons read them on first use. Shared
 * pieces such as the Retrofit APIs, repositories, time providers, consent and error-tracking
 * objects are each built once by a `by lazy` delegate. createInitialize, createBanner,
 * createInterstitial and createRewarded build fresh per-call objects wired to those singletons,
 * with one short random id per ad tying its parts together. Many lazy values read application or
 * the HTTP client, so initialize must run before any of them is touched.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.SystemClock

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen
import com.drabenex.xmediator.core.domain.initialization.InitializationRequestFactory
import com.drabenex.xmediator.core.domain.initialization.Initialize
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.NotificationPayloadFactory
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedServerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.DeviceProviderDefault
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.domain.logger.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreXIfaProvider
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.short
import com.drabenex.android.xmediator.device_properties.device.network.service.NetworkProviderService
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.consent.InMemoryConsentInformationRepository
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.domain.tracking.AppStatusProviderDefault
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.DefaultRulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.RulesRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.FileErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorMessageBuilder
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportsApi
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

import java.lang.ref.WeakReference
import java.util.UUID

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Being a Kotlin object, its state lives for the whole process; the lazy delegates use the default
 * synchronized mode, so concurrent first access from several threads still builds each value once.
 */
object DIComponent {
    /**
     * Stays null until initialize runs; callers read it through the application getter, which
     * throws instead of returning null.
     */
    private var nullableApplication: Application? = null
    private var clientVersion: String? = null
    /**
     * Read only when the Retrofit lazy is built, so replacing it in a later initialize call has no
     * effect once Retrofit exists.
     */
    private var okHttpClient: OkHttpClient? = null
    /**
     * Doubles as the initialization flag: isInitialized only checks whether this lateinit has been
     * assigned.
     */
    internal lateinit var appKey: String

    /**
     * Turns true at the appKey assignment in initialize, which comes after the application is
     * stored, so a true value means application can be read.
     */
    val isInitialized: Boolean
        get() = this::appKey.isInitialized

    /**
     * Stores its inputs without checking them; a second call replaces the fields, but lazy values
     * already built keep whatever they read on their first use.
     */
    fun initialize(
        application: Application,
        appKey: String,
        clientVersion: String?,
        okHttpClient: OkHttpClient,
    ) {
        // The application must be stored first, because the stats step below and every lazy that
        // reads application depend on it.
        this.nullableApplication = application
        this.appKey = appKey
        this.clientVersion = clientVersion
        this.okHttpClient = okHttpClient

        // statsRepository is lazy, so this line is what builds it; with the toggle off it is built
        // later, on its first use by an initializer or a waterfall request.
        if (XMediatorToggles.devicePropertiesEnabled) {
            statsRepository.initialize(application)
        }
    }

    /**
     * Every lazy that reads this getter throws IllegalStateException if touched before initialize;
     * Kotlin's lazy does not cache a thrown exception, so an access after initialize builds the
     * value normally.
     */
    internal val application: Application
        get() = nullableApplication ?: error("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")

    /**
     * One shared provider feeds the initializer, every adapter loader and every bidder, so all ads
     * reuse whatever it caches.
     */
    private val cachingMediationNetworkWrapperProvider by lazy { createCachingMediationNetworkWrapperProvider() }
    /**
     * Built from application and consentRepository, so it needs initialize first; waterfall
     * requests and bidding share this one instance.
     */
    private val cmpEnrichedConsentRepository: LocalCMPEnrichedConsentRepository by lazy { createCmpEnrichedConsentRepository() }
    private val coroutineDispatchers by lazy { createCoroutineDispatchers() }
    internal val userPropertiesService: UserPropertiesService by lazy { createUserPropertiesService() }
    internal val consentRepository by lazy { createConsentRepository() }

    /**
     * Wall-clock source used by stats, error reports and the error factory no matter how the
     * latency toggle is set.
     */
    internal val standardClockTimeProvider by lazy { createStandardClockTimeProvider() }
    private val uptimeClockTimeProvider by lazy { createUptimeClockTimeProvider() }
    private val statsRepository by lazy { createStatsRepository() }
    private val errorsRepository by lazy { createErrorsRepository() }
    private val rulesRepository by lazy { createRulesRepository() }
    private val errorMessageBuilder by lazy { createErrorMessageBuilder() }
    private val errorAttributionService by lazy { createErrorAttributionService() }
    private val errorReportFactory by lazy { createErrorReportFactory() }
    /**
     * Shared by every SendErrors built in createInitialize, so error sending from repeated
     * initializations runs in this same supervisor scope.
     */
    private val errorHandlingScope by lazy { createErrorHandlingScope() }
    private val crashHandler by lazy { createCrashHandler() }
    private val anrHandler by lazy { createAnrHandler() }

    /**
     * All four API interfaces come from this one Retrofit, so they share the base URL and HTTP
     * client captured when it is first built.
     */
    private val retrofit by lazy { createRetrofit() }
    private val initializationApi by lazy { createInitializationApi() }
    private val waterfallApi by lazy { createWaterfallApi() }
    private val notifierApi by lazy { createNotifierApi() }
    private val errorReportsApi by lazy { createErrorReportsApi() }

    /**
     * Public and built from the application's data store, so reading it before initialize throws;
     * deviceProvider and each notifier's device provider wrap this single instance.
     */
    val xIfaProvider: XIfaProvider by lazy {
        DataStoreXIfaProvider(application.getDataStore())
    }

    /**
     * Shared app identity for every request factory; appKey and clientVersion are read once, when
     * it is first built, so a later initialize with other values leaves it unchanged.
     */
    private val appDetails by lazy {
        AppDetails(
            appKey = appKey,
            platform = "android",
            sdkVersion = "1.0.0",
            packageName = bundleId,
            appVersion = appVersion,
            clientVersion = clientVersion,
        )
    }
    /**
     * The logger repository receives application, null and appKey at build time, so this needs
     * initialize first.
     */
    private val initializationRepository by lazy {
        InitializationRepositoryDefault(
            api = initializationApi,
            logService = SharedPreferencesLoggerRepository(application, null, appKey),
        )
    }
    private val waterfallRepository: WaterfallRepository by lazy { WaterfallRepositoryDefault(waterfallApi) }

    private val notifierRepository by lazy { createNotifierRepository() }

    private val deviceProvider by lazy { createDeviceProvider() }

    private val appStatusProvider by lazy { createAppStatusProvider() }

    private val bundleId by lazy { createBundleId() }

    internal val appVersion by lazy { createAppVersion() }

    internal val initializer by lazy { createInitializer() }

    // Uptime clock when the latency fix is enabled, wall clock otherwise
    internal val timeMeasurementTimeProvider: TimeProvider
        get() = if (XMediatorToggles.isLatencyFixEnabled) uptimeClockTimeProvider else standardClockTimeProvider

    /**
     * A getter, but read only inside createRetrofit, so the toggle's value at the first Retrofit
     * build fixes the base URL for the rest of the process.
     */
    private val xMediatorHost
        get() = if (XMediatorToggles.xmediatorX3MHostDisabled) HostSupplier.host else "https://ads-api.example"

    /**
     * Each call builds a fresh Initialize and SendErrors tied to the given activity through a weak
     * reference, so the activity can still be collected; test and verbose flow into both the
     * request factory and error sending.
     */
    internal fun createInitialize(
        activity: Activity,
        test: Boolean,
        verbose: Boolean,
    ): Initialize {
        // The time provider getter is evaluated here, so the latency toggle's state at this call
        // decides which clock this initializer keeps.
        return Initialize(
            coroutineDispatchers = coroutineDispatchers,
            initializationRequestFactory =
                InitializationRequestFactory(
                    test = test,
                    verbose = verbose,
                    appDetails = appDetails,
                    deviceProvider = deviceProvider,
                    appStatusProvider = appStatusProvider,
                ),
            mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            initializationRepository = initializationRepository,
            application = activity.application,
            activityWeakReference = WeakReference(activity),
            statsRepository = statsRepository,
            userPropertiesService = userPropertiesService,
            crashHandler = crashHandler,
            anrHandler = anrHandler,
            sendErrors =
                SendErrors(
                    scope = errorHandlingScope,
                    repository = errorsRepository,
                    errorMessageBuilder = errorMessageBuilder,
                    errorReportsApi = errorReportsApi,
                    appDetails = appDetails,
                    userPropertiesService = userPropertiesService,
                    sessionParamsRepository = SessionParamsRepositoryDefault,
                    deviceProvider = deviceProvider,
                    appStatusProvider = appStatusProvider,
                    test = test,
                    verbose = verbose,
                ),
            appLifecycleLogger = AppLifecycleLogger(),
            consentRepository = consentRepository,
            timeProvider = timeMeasurementTimeProvider,
        )
    }

    /**
     * Builds a banner whose parts all share one fresh id and one notifier service, so events from
     * its waterfall, bids and notifications can be matched to it.
     */
    fun createBanner(
        context: Context,
        placementId: String,
        bannerSize: Banner.Size,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Banner {
        // Fails only when applicationContext is not an Application; any other context passes, and
        // a context that is not an Activity leaves the weak reference below holding null.
        val application = context.applicationContext as? Application ?: error("XMediator Banner context must be an Activity or Application!")
        val activity = context as? Activity
        val activityWeakReference = WeakReference<Activity>(activity)
        // A new random id per banner, passed through short() and then shared by the logger,
        // notifier, waterfall, bidding and timer.
        val uuid = UUID.randomUUID().short()
        val adType = AdType.BANNER
        val adTypeLogger = AdTypeLogger(adType.longName, uuid)
        val notifierService =
            createNotifierService(
                placementId = placementId,
                adType = adType,
                uuid = uuid,
            )

        // Auto refresh starts at Never, and the inflater gets the application context rather than
        // the activity; the timer gets its own supervisor job on the main dispatcher, so
        // cancelling one banner's timer leaves others running.
        return Banner(
            uuid = uuid,
            placementId = placementId,
            autoRefreshTime = AutorefreshTime.Never,
            embeddableInflater =
                EmbeddableInflaterDefault(
                    context = context.applicationContext,
                    bannerSize = bannerSize,
                ),
            resolveWaterfall =
                createResolveWaterfall(
                    placementId = placementId,
                    adType = adType,
                    uuid = uuid,
                    test = test,
                    verbose = verbose,
                    activityWeakReference = activityWeakReference,
                    application = application,
                    bannerSize = bannerSize,
                    notifierService = notifierService,
                ),
            autorefreshTimer =
                Timer(
                    context = SupervisorJob() + coroutineDispatchers.main,
                    label = "Autorefresh",
                    uuid = uuid,
                ),
            bannerLifecycleHandler = BannerLifecycleHandler(),
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault =
                createGetBidsDefault(
                    placementId = placementId,
                    bidderAdapterFactory =
                        BannerBidderAdapterFactory(
                            size = getBannerSize(bannerSize),
                        ),
                    serverBidderAdapterFactory = BannerServerBidderAdapterFactory(),
                    application = application,
                    activityWeakReference = activityWeakReference,
                    uuid = uuid,
                ),
            retryLoad =
                if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                    // With the toggle set, no retry policy is passed, so this banner loads without
                    // exponential backoff.
                    null
                } else {
                    // Otherwise every banner reads the same session-wide retry setting.
                    SessionParamsRepositoryDefault.retryLoad
                },
            adNotifierProvider =
                AdNotifierProvider(
                    notifierService = notifierService,
                    timeProvider = timeMeasurementTimeProvider,
                ),
            adTypeLogger = adTypeLogger,
        )
    }

    /**
     * Both fullscreen types go through createFullscreen; only the AdType and the wrapper class
     * differ.
     */
    fun createInterstitial(
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Interstitial {
        return Interstitial(createFullscreen(AdType.INTERSTITIAL, context, placementId, test, verbose))
    }

    fun createRewarded(
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Rewarded {
        return Rewarded(createFullscreen(AdType.REWARDED, context, placementId, test, verbose))
    }

    /**
     * Follows createBanner without size, timer, lifecycle handler or retry policy; adType selects
     * the loadable factory and both bidder factories.
     */
    private fun createFullscreen(
        adType: AdType,
        context: Context,
        placementId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Fullscreen {
        // Same context rule as createBanner, with the ad type's long name in the error message.
        val application = context.applicationContext as? Application ?: error("XMediator ${adType.longName} context must be an Activity or Application!")
        val activity = context as? Activity
        val activityWeakReference = WeakReference<Activity>(activity)
        // Fresh id per ad, shared by its logger, notifier, waterfall and bidding as in
        // createBanner.
        val uuid = UUID.randomUUID().short()
        val adTypeLogger = AdTypeLogger(adType.longName, uuid)
        val notifierService =
            createNotifierService(
                placementId = placementId,
                adType = adType,
                uuid = uuid,
            )

        return Fullscreen(
            uuid = uuid,
            placementId = placementId,
            adType = adType,
            resolveWaterfall =
                createResolveWaterfall(
                    placementId = placementId,
                    adType = adType,
                    uuid = uuid,
                    test = test,
                    verbose = verbose,
                    activityWeakReference = activityWeakReference,
                    application = application,
                    notifierService = notifierService,
                ),
            dispatchers = coroutineDispatchers,
            getBidsDefault =
                createGetBidsDefault(
                    placementId = placementId,
                    bidderAdapterFactory = getBidderAdapterFactory(adType),
                    serverBidderAdapterFactory = getServerBidderAdapterFactory(adType),
                    application = application,
                    activityWeakReference = activityWeakReference,
                    uuid = uuid,
                ),
            adTypeLogger = adTypeLogger,
            adNotifierProvider =
                AdNotifierProvider(
                    notifierService = notifierService,
                    timeProvider = timeMeasurementTimeProvider,
                ),
        )
    }

    /**
     * Any type other than INTERSTITIAL yields the rewarded factory, BANNER included; only
     * createFullscreen calls it, with INTERSTITIAL or REWARDED.
     */
    private fun getBidderAdapterFactory(adType: AdType): BidderAdapterFactory {
        return if (adType == AdType.INTERSTITIAL) {
            InterstitialBidderAdapterFactory()
        } else {
            RewardedBidderAdapterFactory()
        }
    }

    /**
     * Same mapping as getBidderAdapterFactory, applied to server bidders.
     */
    private fun getServerBidderAdapterFactory(adType: AdType): ServerBidderAdapterFactory {
        return if (adType == AdType.INTERSTITIAL) {
            InterstitialServerBidderAdapterFactory()
        } else {
            RewardedServerBidderAdapterFactory()
        }
    }

    /**
     * bannerSize defaults to null and is read only on the BANNER branch, where null throws;
     * createFullscreen omits it and createBanner always passes it.
     */
    private fun createResolveWaterfall(
        placementId: String,
        adType: AdType,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        bannerSize: Banner.Size? = null,
        notifierService: NotifierService,
    ): ResolveWaterfall {
        // The request factory, adapter loader and ResolveWaterfall all read
        // timeMeasurementTimeProvider during this call, so they share one clock even if the toggle
        // changes later.
        return ResolveWaterfall(
            placementId = placementId,
            waterfallRequestFactory =
                WaterfallRequestFactory(
                    placementId = placementId,
                    adType = adType,
                    test = test,
                    verbose = verbose,
                    sessionParamsRepository = SessionParamsRepositoryDefault,
                    appDetails = appDetails,
                    deviceProvider = deviceProvider,
                    statsRepository = statsRepository,
                    userPropertiesService = userPropertiesService,
                    appStatusProvider = appStatusProvider,
                    bannerSize = bannerSize,
                    cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
                ),
            waterfallRepository = waterfallRepository,
            adapterLoader =
                AdapterLoader(
                    uuid = uuid,
                    cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
                    dispatchers = coroutineDispatchers,
                    application = application,
                    activityWeakReference = activityWeakReference,
                    loadableFactory =
                        when (adType) {
                            // The when has no else branch, so these cases must cover every AdType;
                            // a new type needs its own loadable factory here.
                            AdType.BANNER -> BannerLoadableFactory(bannerSize ?: error("Banner size should not be null"))
                            AdType.INTERSTITIAL -> InterstitialLoadableFactory()
                            AdType.REWARDED -> RewardedLoadableFactory()
                        },
                    timeProvider = timeMeasurementTimeProvider,
                ),
            dispatchers = coroutineDispatchers,
            timeProvider = timeMeasurementTimeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            notifierService = notifierService,
            populateExtrasEnabled = XMediatorToggles.isPopulateExtrasEnabled,
        )
    }

    /**
     * Wraps GetBidsDefault.create, adding the shared singletons and session repository; the caller
     * picks the app and server bidder factories for the ad type.
     */
    private fun createGetBidsDefault(
        placementId: String,
        bidderAdapterFactory: BidderAdapterFactory,
        serverBidderAdapterFactory: ServerBidderAdapterFactory,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
        uuid: String,
    ): GetBidsDefault {
        return GetBidsDefault.create(
            placementId = placementId,
            sessionParamsRepository = SessionParamsRepositoryDefault,
            bidderAdapterFactory = bidderAdapterFactory,
            serverBidderAdapterFactory = serverBidderAdapterFactory,
            cachingMediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            cmpEnrichedConsentRepository = cmpEnrichedConsentRepository,
            timeProvider = timeMeasurementTimeProvider,
            application = application,
            activityWeakReference = activityWeakReference,
            uuid = uuid,
        )
    }

    /**
     * Each ad gets its own NotifierService keyed by placement, type and id, all writing through
     * one notifierRepository; it builds a new DeviceProviderDefault over the shared xIfaProvider
     * rather than reusing deviceProvider, and reads the tracking toggle at creation.
     */
    private fun createNotifierService(
        placementId: String,
        adType: AdType,
        uuid: String,
    ) = NotifierService(
        notificationPayloadFactory =
            NotificationPayloadFactory(
                placementId = placementId,
                adType = adType,
                appDetails = appDetails,
                userPropertiesService = userPropertiesService,
                sessionParamsRepository = SessionParamsRepositoryDefault,
                deviceProvider = DeviceProviderDefault(xIfaProvider),
            ),
        notifierRepository = notifierRepository,
        trackingEnabled = XMediatorToggles.trackingEnabled,
        uuid = uuid,
    )

    // App bidders get the requested size only when the toggle allows it
    private fun getBannerSize(bannerSize: Banner.Size): Banner.Size {
        // Example: with the toggle off, a banner requested at any size still hands app bidders
        // Phone, while the loadable factory in createResolveWaterfall keeps the requested size
        // either way.
        return if (XMediatorToggles.bannerAppBidderSizeEnabled) bannerSize else Banner.Size.Phone
    }

    private fun createCachingMediationNetworkWrapperProvider() = CachingMediationNetworkWrapperProvider()

    private fun createCmpEnrichedConsentRepository() = LocalCMPEnrichedConsentRepository(application, consentRepository)

    /**
     * Bundles the Main and IO dispatchers so every consumer draws both from one shared value.
     */
    private fun createCoroutineDispatchers() = CoroutineDispatchers(main = Dispatchers.Main, IO = Dispatchers.IO)

    // These two read no application, so they work before initialize()
    private fun createUserPropertiesService() = UserPropertiesService()

    private fun createConsentRepository(): ConsentInformationRepository = InMemoryConsentInformationRepository()

    /**
     * Wall-clock milliseconds, which can jump when the device time is changed.
     */
    private fun createStandardClockTimeProvider() = TimeProvider { System.currentTimeMillis() }

    /**
     * Milliseconds since boot, not counting deep sleep and never moved by clock changes, which
     * keeps measured durations from going negative.
     */
    private fun createUptimeClockTimeProvider() = TimeProvider { SystemClock.uptimeMillis() }

    /**
     * Reads application and runs its own IO scope under a supervisor job, so one failing child
     * task does not cancel the others.
     */
    private fun createStatsRepository(): StatsRepository =
        StatsRepositoryDefault(
            context = application,
            timeProvider = standardClockTimeProvider,
            sessionParamsRepository = SessionParamsRepositoryDefault,
            propertyProviders = listOf(SoftwareProvider(), NetworkProviderService()),
            scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.IO),
        )

    /**
     * Stores reports using application and wall-clock time; the crash and ANR handlers save
     * through it, and SendErrors reads from it.
     */
    private fun createErrorsRepository(): ErrorReportsRepository = FileErrorReportsRepository(application, standardClockTimeProvider)

    private fun createRulesRepository(): RulesRepository = DefaultRulesRepository()

    private fun createErrorMessageBuilder() = ErrorMessageBuilder()

    /**
     * One attribution service, fed by the rules repository, is shared by the crash and ANR
     * handlers.
     */
    private fun createErrorAttributionService() = ErrorAttributionService(rulesRepository)

    private fun createErrorReportFactory() = ErrorReportFactory(standardClockTimeProvider)

    // The handler keeps a failure in error reporting from ever reaching the app's crash handler
    private fun createErrorHandlingScope() =
        CoroutineScope(
            SupervisorJob() + coroutineDispatchers.IO +
                CoroutineExceptionHandler { _, e -> XMediatorLogger.warning { "Error reporting failed: ${e.message}" } },
        )

    private fun createCrashHandler() =
        CrashHandler(saveCrash = SaveCrash(errorsRepository, errorReportFactory), errorAttributionService = errorAttributionService)

    /**
     * Unlike the crash handler, this one needs application, so it cannot be built before
     * initialize.
     */
    private fun createAnrHandler() = AnrHandler(application, errorAttributionService, SaveAnr(errorsRepository, errorReportFactory))

    /**
     * Throws when no OkHttpClient was stored, and since lazy does not cache exceptions the build
     * is retried on next access. Untyped JSON numbers become Long when integral and Double
     * otherwise, so 3 maps to 3L and 3.5 to 3.5, instead of Gson's default of Double for all.
     */
    private fun createRetrofit(): Retrofit =
        Retrofit.Builder()
            .baseUrl(xMediatorHost)
            .client(okHttpClient ?: error("OkHttpClient should not be null. Make sure to call XMediator.initialize() first."))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()))
            .build()

    /**
     * Each API is a Retrofit proxy; building any one of them first builds the shared Retrofit.
     */
    private fun createInitializationApi(): InitializationApi = retrofit.create(InitializationApi::class.java)

    private fun createWaterfallApi(): WaterfallApi = retrofit.create(WaterfallApi::class.java)

    private fun createNotifierApi(): NotifierApi = retrofit.create(NotifierApi::class.java)

    private fun createErrorReportsApi(): ErrorReportsApi = retrofit.create(ErrorReportsApi::class.java)

    private fun createNotifierRepository() = NotifierRepositoryDefault(notifierApi)

    private fun createDeviceProvider() = DeviceProviderDefault(xIfaProvider)

    private fun createAppStatusProvider() = AppStatusProviderDefault()

    /**
     * Reads application, so the first appDetails build also requires initialize.
     */
    private fun createBundleId(): String = application.packageName

    /**
     * A missing package and a null versionName both end as an empty string: runCatching turns a
     * lookup failure into null, and the elvis replaces any null.
     */
    private fun createAppVersion(): String =
        runCatching { application.packageManager.getPackageInfo(application.packageName, 0).versionName }.getOrNull() ?: ""

    // Started by XMediatorSdk.initialize under the strict-mode toggle
    private fun createInitializer() = StrictModeService()
}
