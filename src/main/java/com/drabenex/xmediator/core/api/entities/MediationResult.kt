/*
 * Per-network initialization outcomes delivered to the mediation callback.
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(val networks: List<NetworkInitResult>)
