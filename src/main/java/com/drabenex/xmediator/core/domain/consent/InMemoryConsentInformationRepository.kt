/*
 * Keeps the most recently saved consent information and economic area in memory. Reads of consent
 * information fall back to a default ConsentInformation when nothing has been saved or when the
 * consent toggle is off.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class InMemoryConsentInformationRepository : ConsentInformationRepository {

    private var consentInformation: ConsentInformation? = null
    private var economicArea: EconomicArea? = null
    override fun save(consentInformation: ConsentInformation) {
        this.consentInformation = consentInformation
    }

    override fun get(): ConsentInformation {
        // When the toggle is off, a saved value is bypassed but not cleared.
        return if (XMediatorToggles.isConsentInformationEnabled) consentInformation ?: ConsentInformation() else ConsentInformation()
    }

    override fun updateEconomicArea(economicArea: EconomicArea) {
        this.economicArea = economicArea
    }

    override fun getEconomicArea(): EconomicArea? {
        return economicArea
    }
}
