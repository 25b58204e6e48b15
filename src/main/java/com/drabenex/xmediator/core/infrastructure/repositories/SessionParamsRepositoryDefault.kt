/*
 * Process-wide holder for the values the init flow learns about a session. Other code reads them
 * through the SessionParamsRepository properties. Each field is volatile and replaced whole, so a
 * reader sees either the old value or the new one, never a partly written one. Until init stores
 * them, readers get the defaults: an empty session id, no partners and default stats params.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams

/**
 * Written on IO by the init flow and read on main by ads. The setters carry their own JVM names
 * because the property setters already take setSessionId and the like.
 */
object SessionParamsRepositoryDefault : SessionParamsRepository {
    @Volatile
    override var sessionId: String = ""
    /**
     * Zero init and auction timeouts stand until init stores real ones.
     */
    @Volatile
    override var initParams: InitParams = InitParams(initTimeout = 0L, auctionTimeout = 0L)
    @Volatile
    override var partners: List<Partner> = emptyList()
    @Volatile
    override var retryLoad: RetryLoad = RetryLoad(initialDelay = 1000, multiplier = 2f, maxDelay = 5000)
    @Volatile
    override var statsParams: StatsParams = StatsParams()

    /**
     * Each store method only assigns the matching property, so it behaves exactly like that
     * property's own setter.
     */
    @JvmName("storeSessionId")
    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    @JvmName("storeInitParams")
    fun setInitParams(initParams: InitParams) {
        this.initParams = initParams
    }

    @JvmName("storeStatsParams")
    fun setStatsParams(statsParams: StatsParams) {
        this.statsParams = statsParams
    }

    @JvmName("storePartners")
    fun setPartners(partners: List<Partner>) {
        this.partners = partners
    }

    @JvmName("storeRetryLoad")
    fun setRetryLoad(retryLoad: RetryLoad) {
        this.retryLoad = retryLoad
    }
}
