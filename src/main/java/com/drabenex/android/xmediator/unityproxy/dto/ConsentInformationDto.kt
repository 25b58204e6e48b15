/*
 * Consent as sent from Unity; toConsentInformation copies both flags unchanged, nulls included,
 * into the core entity.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * A null value means "not set".
 */
class ConsentInformationDto(val hasUserConsent: Boolean?, val doNotSell: Boolean?) {
  internal fun toConsentInformation(): ConsentInformation = ConsentInformation(hasUserConsent, doNotSell)
}
