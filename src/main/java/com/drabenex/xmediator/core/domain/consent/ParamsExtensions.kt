/*
 * Extensions that return copies of partner parameter maps with consent entries or a feature flag
 * added under fixed keys, without changing the receiver map.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal fun InitPartner.addConsentInformation(consent: CMPEnrichedConsent): InitPartner {
    return copy(params = params.putConsent(consent))
}

internal fun Map<String, Any>.putConsent(consent: CMPEnrichedConsent): Map<String, Any> {
    return toMutableMap().apply {
        // Only non-null values are written, so a null flag leaves any existing entry for that key
        // unchanged.
        consent.consentInformation.hasUserConsent?.let { put(KEY_HAS_USER_CONSENT, it) }
        consent.consentInformation.doNotSell?.let { put(KEY_DO_NOT_SELL, it) }
        // The economic area is stored as its value property, not as the object itself.
        consent.economicArea?.let { put(KEY_ECONOMIC_AREA, it.value) }
    }
}

/**
 * When the toggle is off, the same map instance is returned without copying.
 */
internal fun Map<String, Any>.putSendHashedEcpm(): Map<String, Any> =
    if (XMediatorToggles.isSendApsHashcodeEnabled)
        toMutableMap().apply {
            put(KEY_ADD_SEND_HASHED_ECPM, true)
        } else {
            this
        }

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"
private const val KEY_ADD_SEND_HASHED_ECPM = "xmediator_aps_send_hashed_ecpm_enabled"
