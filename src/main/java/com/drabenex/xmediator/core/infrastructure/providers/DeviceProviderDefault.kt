/*
 * Builds a Device snapshot from Android system services, Build constants and the locale, plus the
 * advertising id and the per-install xifa. get reads resources and memory info synchronously,
 * moves the advertising id lookup to the IO dispatcher, and suspends on the xifa provider.
 * connectionType maps the active network's transports to a short label.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.webkit.WebSettings
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.DeviceProvider
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.lookUpAdvertisingId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Memory is reported in whole megabytes of 1024 * 1024 bytes, with the division truncating, so
 * 3_500_000_000 bytes gives 3337.
 */
private const val MEGABYTE = 1024 * 1024

/**
 * Reads the device anew on every call. The context default is read only when the provider is
 * built, which happens after initialize().
 */
internal class DeviceProviderDefault(
    private val xIfaProvider: XIfaProvider,
    private val context: Context = DIComponent.application,
) : DeviceProvider {

    override suspend fun get(): Device {
        val configuration = context.resources.configuration
        val displayMetrics = context.resources.displayMetrics
        // getMemoryInfo fills this object in place, so the object must exist before the call and
        // is read only after it.
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return Device(
            country = Locale.getDefault().country,
            ua = try { WebSettings.getDefaultUserAgent(context) } catch (e: Exception) { "" },
            deviceType = if (configuration.smallestScreenWidthDp >= 600) "tablet" else "phone",
            orientation = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
            make = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "android",
            osv = Build.VERSION.SDK_INT.toString(),
            osvr = Build.VERSION.RELEASE,
            hwv = Build.HARDWARE,
            h = displayMetrics.heightPixels,
            w = displayMetrics.widthPixels,
            ppi = displayMetrics.densityDpi,
            ifa = withContext(Dispatchers.IO) { lookUpAdvertisingId(context, AdvertisingIdRetriever()) },
            xifa = xIfaProvider.get(),
            connectionType = connectionType(),
            memoryTotal = (memoryInfo.totalMem / MEGABYTE).toInt(),
            memoryFree = (memoryInfo.availMem / MEGABYTE).toInt(),
            memoryThreshold = (memoryInfo.threshold / MEGABYTE).toInt(),
        )
    }

    private fun connectionType(): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives none.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "unknown"
        }
    }
}
