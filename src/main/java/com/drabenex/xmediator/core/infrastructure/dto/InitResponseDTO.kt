/*
 * Gson-mapped shape of the initialization response. toInitResponse converts it into the domain
 * InitResponse, delegating each nested DTO to its own mapper.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.google.gson.annotations.SerializedName

data class InitResponseDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("partners") val partners: List<PartnerInitDTO>,
    @SerializedName("init_timeout") val initTimeout: Long,
    @SerializedName("auction_timeout") val auctionTimeout: Long,
    @SerializedName("stats") val stats: StatsDTO,
    @SerializedName("retry_load") val retryLoadDTO: RetryLoadDTO?,
    @SerializedName("toggles") val toggles: Set<String>,
    @SerializedName("economic_area") val economicArea: String?,
) {
    /**
     * Partners are mapped in list order. retry_load and economic_area are nullable and stay null
     * when absent; otherwise the economic_area string is wrapped in EconomicArea.
     */
    fun toInitResponse(): InitResponse = InitResponse(
        sessionId = sessionId,
        partners = partners.map { it.toPartner() },
        initTimeout = initTimeout,
        auctionTimeout = auctionTimeout,
        stats = stats.toStats(),
        retryLoad = retryLoadDTO?.toRetryLoad(),
        economicArea = economicArea?.let { EconomicArea(it) }
    )
}
