/*
 * Stores the app's consent and the economic area given by the server; getEconomicArea may return
 * null.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

interface ConsentInformationRepository {
    fun save(consentInformation: ConsentInformation)
    fun get(): ConsentInformation
    fun updateEconomicArea(economicArea: EconomicArea)
    fun getEconomicArea(): EconomicArea?
}
