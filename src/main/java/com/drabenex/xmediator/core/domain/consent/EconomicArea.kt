package com.drabenex.xmediator.core.domain.consent

/**
 * The server's economic_area string, kept unchanged.
 */
data class EconomicArea(val value: String)
