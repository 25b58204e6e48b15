/*
 * Lists partner modes with their string codes. parse needs an exact match, so "client_bidding"
 * gives CLIENT_BIDDING, and any other string calls error.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class PartnerMode(val value: String) {
    MEDIATION("mediation"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    CLIENT_AGGREGATOR("client_aggregator");

    companion object {
        fun parse(value: String) = values().firstOrNull { it.value == value }
            ?: error("Unknown Mode: $value")
    }
}
