/*
 * Supplies CMPEnrichedConsent through a suspending get.
 */
package com.drabenex.xmediator.core.domain.consent

interface CMPEnrichedConsentRepository {
    suspend fun get(): CMPEnrichedConsent
}
