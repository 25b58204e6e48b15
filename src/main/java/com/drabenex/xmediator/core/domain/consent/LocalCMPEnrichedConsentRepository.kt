/*
 * Builds a CMPEnrichedConsent from the consent information and economic area held in a
 * ConsentInformationRepository, plus the IAB TCF and US Privacy strings that a CMP stores in the
 * app's default shared preferences. get suspends because the preferences read runs on
 * Dispatchers.IO.
 */
package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LocalCMPEnrichedConsentRepository(
    private val context: Context,
    private val consentInformationRepository: ConsentInformationRepository,
) : CMPEnrichedConsentRepository {
    override suspend fun get(): CMPEnrichedConsent {
        val (consentString, usPrivacyString) = getCMPConsentStrings()
        return CMPEnrichedConsent(
            consentInformationRepository.get(),
            consentString,
            usPrivacyString,
            consentInformationRepository.getEconomicArea(),
        )
    }

    /**
     * Reads the IAB TCF and US Privacy consent strings from the default shared preferences.
     */
    private suspend fun getCMPConsentStrings(): Pair<String?, String?> {
        return withContext(Dispatchers.IO) {
            // With the CMP string toggle off, both strings are null and preferences are never
            // opened.
            if (XMediatorToggles.isCMPConsentStringEnabled.not())
                return@withContext Pair(null, null)

            val sharedPreferences = getSharedPreferences()

            // A missing key gives null for that slot only: a stored TCF string with no US Privacy
            // string gives Pair(tcString, null).
            Pair(
                sharedPreferences.getString("IABTCF_TCString", null),
                sharedPreferences.getString("IABUSPrivacy_String", null)
            )
        }
    }

    private fun getSharedPreferences(): SharedPreferences {
        // The name packageName + "_preferences" is the default shared preferences file, where CMPs
        // write these IAB keys.
        return context.applicationContext
            .getSharedPreferences(
                "${context.applicationContext.packageName}_preferences",
                Context.MODE_PRIVATE
            )
    }
}
