package com.drabenex.xmediator.core.api.entities

/**
 * A null value means "not given".
 */
data class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
)
