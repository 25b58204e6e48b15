/*
 * Carries consent flags, the CMP consent strings and the economic area; the no-argument
 * constructor leaves the last three null.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

data class CMPEnrichedConsent(
    val consentInformation: ConsentInformation,
    val consentString: String?,
    val usPrivacyString: String?,
    val economicArea: EconomicArea?,
) {
    constructor() : this(ConsentInformation(), null, null, null)
}
