/*
 * Collects OS build details, the WebView default user agent and the locale country as string
 * properties, adding more entries at higher InfoLevels. initialize stores the Application and
 * reads the user agent once. getInfoMap then merges the base map, which is always present, with
 * the medium and high maps. Each of those stays empty unless the effective level's ordinal reaches
 * its threshold. close drops the Application, so later calls report an empty country but keep the
 * cached user agent.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel.HIGH
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel.MEDIUM
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel.UNSET
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_COUNTRY
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION_CODENAME
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION_INCREMENTAL
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION_RELEASE
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_OS_VERSION_SECURITY_PATCH
import com.drabenex.android.xmediator.device_properties.domain.Key.SOFTWARE_USER_AGENT
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/**
 *  This class requires only the application context
 */
internal class SoftwareProvider(
    private val infoLevel: InfoLevel = InfoLevel.LOW
) : PropertyProvider {

    /**
     * Null before initialize and after close; the locale lookup then yields an empty country.
     */
    private var context: Application? = null

    private var userAgent: String? = null

    override fun initialize(application: Application) {
        context = application
        retrieveData()
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, String> {
        // UNSET defers to the level given at construction, LOW by default; any other level
        // overrides it for this call only.
        return if (infoLevel == UNSET) {
            getAllSoftwareInfo(this.infoLevel)
        } else {
            getAllSoftwareInfo(infoLevel)
        }
    }

    override fun close() {
        context = null
    }

    private fun retrieveData() {
        userAgent =
            try {
                // This call can throw; an empty user agent is stored instead, so retrieval never
                // fails initialize.
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                ""
            }
    }

    private fun getAllSoftwareInfo(infoLevel: InfoLevel): Map<String, String> {
        // For a level that passes both thresholds on API 23 or later, all three maps contribute,
        // for up to eight entries.
        return getLowSoftwareInfo() +
            getMediumSoftwareInfo(infoLevel) +
            getHighSoftwareInfo(infoLevel)
    }

    private fun getLowSoftwareInfo(): Map<String, String> {
        return mapOf(
            key(SOFTWARE_OS_VERSION) to Build.VERSION.SDK_INT.toString(),
            key(SOFTWARE_OS_VERSION_RELEASE) to Build.VERSION.RELEASE,
            key(SOFTWARE_USER_AGENT) to (userAgent ?: ""),
            key(SOFTWARE_COUNTRY) to getLocaleCountry(context?.resources?.configuration)
        )
    }

    private fun getLocaleCountry(config: Configuration?): String {
        val localeCountry =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                @Suppress("DEPRECATION")
                config?.locale?.country
            } else {
                config?.locales?.get(0)?.country
            }
        // A missing context, configuration or locale all end up as an empty country.
        return localeCountry ?: ""
    }

    private fun getMediumSoftwareInfo(infoLevel: InfoLevel): Map<String, String> {
        return buildMap {
            // Compares enum declaration order, so a level counts as MEDIUM or above when it is
            // declared at or after MEDIUM in InfoLevel.
            if (infoLevel.ordinal >= MEDIUM.ordinal) {
                // SECURITY_PATCH exists from API 23; on older devices only the incremental build
                // string is added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    put(
                        key(SOFTWARE_OS_VERSION_SECURITY_PATCH),
                        Build.VERSION.SECURITY_PATCH
                    )
                }
                put(key(SOFTWARE_OS_VERSION_INCREMENTAL), Build.VERSION.INCREMENTAL)
            }
        }
    }

    private fun getHighSoftwareInfo(infoLevel: InfoLevel): Map<String, String> {
        return buildMap {
            if (infoLevel.ordinal >= HIGH.ordinal) {
                // Both high-level entries are also limited to API 23 and later, so below that this
                // map is always empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    put(key(SOFTWARE_OS_VERSION_CODENAME), Build.VERSION.CODENAME)
                    put(
                        key(SOFTWARE_OS_VERSION_PREVIEW_SDK_INT),
                        Build.VERSION.PREVIEW_SDK_INT.toString()
                    )
                }
            }
        }
    }
}
