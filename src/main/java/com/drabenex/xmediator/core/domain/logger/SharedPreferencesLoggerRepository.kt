/*
 * Builds a LogConfig for remote logging from a private SharedPreferences file that holds level and
 * category string sets, adding a user id, the app key and the device country. Logging counts as
 * enabled only when both keys exist, yet getLogConfig still returns defaults when they are absent.
 */
package com.drabenex.xmediator.core.domain.logger

import android.content.Context
import android.os.Build
import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.UUID

internal class SharedPreferencesLoggerRepository(
    private val context: Context,
    private val userId: String?,
    private val appKey: String
) : LoggerRepository {

    private val sharedPreferences = context
        .applicationContext
        .getSharedPreferences("com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE)

    override fun isLoggingEnabled(): Boolean {
        return sharedPreferences.contains("levels") && sharedPreferences.contains("categories")
    }

    override fun getLogConfig(): LogConfig {
        val level = readLevel()
        val categories = readCategories()
        // Without a known user, a fresh random id is used
        val userId: String = userId ?: UUID.randomUUID().toString()
        val deviceCountry = getDeviceCountry(context.applicationContext)
        return LogConfig(level, categories, userId, appKey, deviceCountry)
    }

    /**
     * Each stored name maps to a Level, with unknown names mapping to ERROR, and the one with the
     * smallest verbosity wins; an empty or missing set gives ERROR.
     */
    private fun readLevel(): Level {
        return sharedPreferences
            .getStringSet("levels", emptySet<String>())
            .orEmpty()
            .map {
                when (it) {
                    "debug" -> Level.DEBUG
                    "info" -> Level.INFO
                    "warn" -> Level.WARN
                    "error" -> Level.ERROR
                    else -> Level.ERROR
                }

            }
            .minByOrNull(Level::verbosity) ?: Level.ERROR
    }

    /**
     * Names are normalised, so "ad_load" becomes "AD-LOAD", and duplicates collapse; a missing or
     * empty set yields the single category ANY.
     */
    private fun readCategories(): Set<Category> {
        val categories = sharedPreferences.getStringSet("categories", emptySet())
            ?: return setOf(Category("ANY"))

        return categories.map {
            Category(it.replace("_", "-").uppercase(Locale.ENGLISH))
        }.toSet().ifEmpty { setOf(Category("ANY")) }
    }

    /**
     * Below Android N the single configuration locale is read, otherwise the first entry of the
     * locale list; a missing value gives an empty string.
     */
    private fun getDeviceCountry(context: Context): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            context.resources.configuration?.locale?.country ?: ""
        } else {
            context.resources.configuration?.locales?.get(0)?.country ?: ""
        }
    }
}
