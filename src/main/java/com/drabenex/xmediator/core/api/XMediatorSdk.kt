/*
 * Entry point of the SDK. initialize sets up logging, builds the HTTP client and the dependency
 * graph, then runs initialization with the caller's callbacks. setUserProperties and
 * setConsentInformation forward to services held by DIComponent. DIComponent.initialize runs
 * inside initialize, and the ad factories refuse to create ads until DIComponent reports itself
 * initialized.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.logger.RemoteLoggingAppenderWrapper
import com.drabenex.xmediator.core.domain.logger.SharedPreferencesLoggerRepository
import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import com.drabenex.xmediator.core.utils.HeaderInterceptorSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.OkHttpClient

object XMediatorSdk {

    /**
     * Call on the main thread. The callbacks arrive on the main thread: initCallback once the
     * server answered, mediationCallback after every partner network has finished initializing.
     */
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        val application = activity.application
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            DIComponent.initializer.initialize()
        }
        if (!XMediatorToggles.isRemoteLoggingDisabled) {
            // The logger repository is keyed by the app key and the user id, which is null when no
            // user properties were given.
            val repository = SharedPreferencesLoggerRepository(application, initSettings.userProperties?.userId, appKey)
            RemoteLoggingAppenderWrapper(repository).also {
                XMediatorLogger.addAppender(it)
                it.update()
            }
        }
        // Every HTTP response passes through the error-logging interceptor. The client then goes,
        // together with the app key, through HeaderInterceptorSupplier before DIComponent receives
        // it.
        val okHttpClient = OkHttpClient.Builder().addInterceptor(ResponseErrorLoggerInterceptor()).build()
        DIComponent.initialize(application, appKey, initSettings.clientVersion, HeaderInterceptorSupplier.addHeaderInterceptor(okHttpClient, appKey))
        // Runs after DIComponent.initialize. The full InitSettings, consent and placement ids
        // included, goes with both callbacks to the initializer it creates.
        DIComponent.createInitialize(activity, initSettings.test, initSettings.verbose)
            .invoke(initSettings, initCallback, mediationCallback)
    }

    fun setUserProperties(userProperties: UserProperties) {
        DIComponent.userPropertiesService.update(userProperties)
    }

    fun setConsentInformation(consentInformation: ConsentInformation) {
        DIComponent.consentRepository.save(consentInformation)
    }
}
