/*
 * Runs the SDK start-up sequence in the background and reports its outcome through two callbacks.
 * Consent and user properties are stored first, then an init request is built and sent through the
 * initialization repository. A failed request ends the run with an error callback. A successful
 * response is written into the shared session parameters and enables error tracking, and the init
 * callback then reports success. After that, every partner network is initialized concurrently and
 * the combined results go to the mediation callback, with both callbacks running on the main
 * dispatcher.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.consent.ConsentInformationRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.AnrHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.CrashHandler
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.action.SendErrors
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * By default the launched work runs on the IO dispatcher, and the activity is held only weakly, so
 * network wrappers may find it already cleared.
 */
@Suppress("LiftReturnOrAssignment")
internal class Initialize(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val initializationRequestFactory: InitializationRequestFactory,
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    internal val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(coroutineDispatchers.IO),
    private val crashHandler: CrashHandler,
    private val anrHandler: AnrHandler,
    private val sendErrors: SendErrors,
    private val appLifecycleLogger: AppLifecycleLogger,
    private val consentRepository: ConsentInformationRepository,
) {

    /**
     * Returns the launched Job without waiting for it. initCallback fires exactly once, with
     * either the request error or Success, while mediationCallback fires only on the success path.
     */
    @Suppress("LongMethod")
    operator fun invoke(
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ): Job = coroutineScope.launch {
        // These three steps run before the request is sent, so the repositories already hold the
        // caller's consent and properties when partner networks later read them.
        subscribeToAppLifecycle()
        updateConsent(initSettings.consentInformation)
        updateUserProperties(initSettings.userProperties)

        val initializationRequest = initializationRequestFactory.build(
            initSettings.userProperties,
            initSettings.placementIds
        )

        // Only a request failure stops the run early; network setup and error tracking are skipped
        // in that case.
        when (val initResponseResult = fetchInitConfigurations(initializationRequest)) {
            is Either.Error -> {
                XMediatorLogger.error(Category.init) { "Initialization failed: ${initResponseResult.error}" }
                withContext(coroutineDispatchers.main) {
                    initCallback(initResponseResult.error)
                }
                return@launch
            }
            is Either.Success -> {
                // Session parameters are written before success is reported, so code the callback
                // triggers already sees the session id, timeouts and partner list.
                setupInitConfigurations(initResponseResult.value)
                setupErrorTracking()
                XMediatorLogger.info(Category.init) { "Initialization succeeded" }
                // Success is reported before any partner network starts, so the app is told init
                // succeeded even if some networks later fail.
                withContext(coroutineDispatchers.main) {
                    initCallback(InitResult.Success)
                }
                // This suspends until every partner attempt has finished, and only then does
                // mediationCallback run.
                val networkInitResults = initializeNetworks(initResponseResult.value)
                XMediatorLogger.info(Category.init) { "Mediation initialization finished" }
                XMediatorLogger.debug(Category.init) { "Mediation initialization results: ${initResponseResult.value.partners}" }
                withContext(coroutineDispatchers.main) {
                    mediationCallback(networkInitResults)
                }
            }
        }
    }

    private fun updateConsent(
        consentInformation: ConsentInformation?,
    ) {
        // A null consent leaves whatever the repository already holds untouched.
        consentInformation?.let { consentRepository.save(it) }
    }

    private suspend fun subscribeToAppLifecycle() {
        appLifecycleLogger.subscribeToLifecycleEvents()
    }

    /**
     * Each toggle is read once. Pending errors are sent only when at least one kind of tracking
     * was switched on.
     */
    private fun setupErrorTracking() {
        val areCrashesEnabled = XMediatorToggles.crashTrackingEnabled
        val isAnrEnabled = XMediatorToggles.anrTrackingEnabled

        if (areCrashesEnabled) {
            crashHandler.enable()
        }

        if (isAnrEnabled) {
            anrHandler.enable()
        }

        if (areCrashesEnabled || isAnrEnabled) {
            sendErrors.execute()
        }
    }

    private fun updateUserProperties(userProperties: UserProperties?) {
        // As with consent, null means keep the current properties.
        userProperties?.let(userPropertiesService::update)
    }

    private suspend fun fetchInitConfigurations(
        initializationRequest: InitializationRequest
    ): Either<InitResult.Error, InitResponse> {
        XMediatorLogger.debug(Category.init) { "Init request: $initializationRequest" }
        // The repository's specific error is only logged; callers always receive RequestFailed,
        // whatever the cause.
        return when (val initResponse = initializationRepository.find(initializationRequest)) {
            is Either.Error -> {
                XMediatorLogger.warning(Category.init) { "Init failed with error: ${initResponse.error}" }
                error(InitResult.Error.RequestFailed)
            }
            is Either.Success -> success(initResponse.value)
        }
    }

    // Initializes every partner network concurrently and waits for all of them
    private suspend fun initializeNetworks(
        initResponse: InitResponse
    ): MediationResult = coroutineScope {
        // map keeps partner order, so results line up with initResponse.partners. Inside
        // coroutineScope, an exception thrown by one attempt cancels the others and propagates out
        // of awaitAll.
        MediationResult(
            initResponse.partners.map { partner ->
                async {
                    attemptNetworkInit(
                        partner = partner
                    )
                }
            }
                .awaitAll()
        )
    }

    private fun setupInitConfigurations(initResponse: InitResponse) {
        // These writes go to a global object, so a later successful init overwrites the values of
        // an earlier one.
        SessionParamsRepositoryDefault.setSessionId(initResponse.sessionId)
        SessionParamsRepositoryDefault.setInitParams(
            InitParams(
                initTimeout = initResponse.initTimeout,
                auctionTimeout = initResponse.auctionTimeout
            )
        )
        SessionParamsRepositoryDefault.setStatsParams(StatsParams.fromStats(initResponse.stats))
        SessionParamsRepositoryDefault.setPartners(initResponse.partners)
        // A missing retryLoad or economicArea leaves the earlier stored value in place rather than
        // clearing it.
        initResponse.retryLoad?.let {
            SessionParamsRepositoryDefault.setRetryLoad(retryLoad = it)
        }
        // Runs only after the stats params above have been stored.
        statsRepository.initLocalStore()
        initResponse.economicArea?.let { consentRepository.updateEconomicArea(it) }
    }

    /**
     * The default initTime is evaluated when each async attempt starts, so the logged duration
     * covers the wrapper lookup and the init of that partner alone.
     */
    private suspend fun attemptNetworkInit(
        partner: Partner,
        initTime: Long = timeProvider.nowInMilliseconds()
    ): NetworkInitResult {
        // Wrappers are looked up by class name. A lookup failure is not thrown but turned into an
        // error result for this partner.
        val result = when (val wrapperResult = mediationNetworkWrapperProvider.get(partner.classname)) {
            is Either.Error -> error(wrapperResult.error)
            is Either.Success -> wrapperResult.value.initIfRequired(
                partner.toInitPartner().addConsentInformation(CMPEnrichedConsent(consentRepository.get(), null, null, consentRepository.getEconomicArea())),
                application,
                activityWeakReference
            )
        }

        // The result is keyed by partner name rather than class name. For example, an attempt
        // started at 1000 ms and finished at 1250 ms logs "took 250 ms".
        return NetworkInitResult.create(
            partner.name,
            result
        ).also { initResult ->
            XMediatorLogger.debug(Category.init) {
                "Network init result: $initResult, took ${timeProvider.nowInMilliseconds() - initTime} ms"
            }
        }
    }
}
