package com.drabenex.xmediator.core.domain.stats

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

internal class StatsSessionStore {
    /**
     * Stores the Display ECPMs a publisher recibes
     *
     * They are aggregates into the event "successful impressions", so this keeps
     * a collection of all impressions under the different placement ids
     * to later be able to calculate the aggregates contained in the event.
     */
    private val placementIdEcpmsMap: ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>> =
        ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>>()

    /**
     * Initializations performed with the current SDK session and their round trip time
     *
     * Initialization network names with suffixes are kept as they are being returned.
     * We not add a suffix here.
     */
    private val initializedNetworks: ConcurrentHashMap<String, Long> =
        ConcurrentHashMap<String, Long>()

    /**
     * Round trip times of the requests performed during the lifecycle of the session
     */
    private val roundTripLatencies: ConcurrentLinkedQueue<Long> = ConcurrentLinkedQueue<Long>()

    /**
     * Keeps track of the request count for each placement id
     */
    private val placementIdRequestsCount: ConcurrentHashMap<String, AtomicInteger> =
        ConcurrentHashMap<String, AtomicInteger>()

    /**
     * Stores a unique session
     */
    val sessionId: String = UUID.randomUUID().toString()

    // region Add data
    fun addSuccessEcpm(placementId: String, ecpm: Float) {
        // The ConcurrentMap overload of getOrPut uses putIfAbsent, so callers racing on a new
        // placement id end up sharing one queue.
        val ecpmList = placementIdEcpmsMap.getOrPut(placementId, ::ConcurrentLinkedQueue)
        ecpmList.add(ecpm)

        ecpmList.keepLastFloat(100)
    }

    fun addRequestRoundTripLatency(latency: Long) {
        roundTripLatencies.offer(latency)

        // Only the recent latencies are averaged, so one slow early request stops counting once it
        // is trimmed.
        roundTripLatencies.keepLastLong(10)
    }

    fun addInitializedNetwork(network: String, rtt: Long = 0) {
        initializedNetworks[network] = rtt
    }

    fun incrementRequestCount(placementId: String) {
        // The counter is created and then read back from the map, so the first increments from
        // racing callers land on the same counter and none are lost.
        placementIdRequestsCount.putIfAbsent(placementId, AtomicInteger(0))
        placementIdRequestsCount[placementId]?.incrementAndGet()
    }
    // endregion

    // region Get data

    fun getRequestCount(placementId: String): Int? {
        // Null means no request was counted for this placement, which is different from zero.
        return placementIdRequestsCount[placementId]?.get()
    }

    fun getAverageRequestRoundTripLatency(): Long? {
        // An empty queue returns null, because average() of nothing is NaN.
        val latencies = roundTripLatencies.takeIf { it.isNotEmpty() } ?: return null
        return latencies.average().toLong()
    }

    fun getAverageInitRoundTripLatency(): Long? {
        // Networks added without an rtt count as 0 here. For example, 200 and 0 average to 100.
        val latencies =
            initializedNetworks.takeIf { it.isNotEmpty() }?.values ?: return null
        return latencies.average().toLong()
    }

    fun getInitializedNetworks(): List<String> {
        return initializedNetworks.keys.toList()
    }

    fun getInitializedNetworksDetailed(): Map<String, Long> {
        // This returns the live map and not a copy, so later initializations show up in it.
        return initializedNetworks
    }

    fun getSuccessEcpms(placementId: String) =
        placementIdEcpmsMap[placementId]?.toList() ?: emptyList()
    // endregion
}
