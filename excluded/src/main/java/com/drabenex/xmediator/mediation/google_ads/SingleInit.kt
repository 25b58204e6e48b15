/*
 * Runs the Google Mobile Ads SDK's start-up once per process. A mutex makes concurrent callers
 * wait their turn, and each caller suspends until the SDK's completion callback sets the shared
 * initialized flag. isInitialized only reports that flag, always as a success.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

object SingleInit {

    private val mutex = Mutex()
    var weakApplicationContext: WeakReference<Context> = WeakReference(null)
    internal var initialized = false

    fun isInitialized(): Either<AdapterLoadError, Boolean> = initialized.success()

    // Serializes concurrent calls so the Google Mobile Ads SDK is only initialized once
    suspend fun initialize(applicationContext: Context): Either<AdapterLoadError, Unit> = mutex.withLock {
        if (!initialized) {
            // The application context is stored rather than the passed one, so an Activity handed
            // in is not kept reachable here.
            weakApplicationContext = WeakReference(applicationContext.applicationContext)
            wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                MobileAds.disableMediationAdapterInitialization(applicationContext)
                MobileAds.initialize(applicationContext) {
                    // Set only inside the completion callback, so a caller queued on the mutex
                    // sees true only after the first start-up has finished.
                    initialized = true
                    safeContinuation.resume(Unit.success())
                }
            }
        } else {
            Unit.success()
        }
    }
}
