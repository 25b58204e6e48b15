/*
 * Converts a partner entry of the init response into the domain Partner, parsing the mode and each
 * bid slot's ad and bid types from their strings.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

/**
 * Params are read as strings, so a JSON number or boolean such as 5000 arrives as "5000".
 * bid_slots maps a placement id to the slots this partner bids for on it.
 */
data class PartnerInitDTO(
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("mode") val mode: String,
    @SerializedName("params") val params: Map<String, String>?,
    @SerializedName("bid_slots") val bidSlots: Map<String, List<BidSlotDTO>>?,
) {
    /**
     * Missing params or bid_slots become empty maps. A placement listed with no slots stays as a
     * key with an empty list, which GetBidsDefault treats the same as an absent key.
     */
    fun toPartner(): Partner = Partner(
        name = name,
        classname = classname,
        mode = PartnerMode.parse(mode),
        params = params.orEmpty(),
        bidSlots = bidSlots.orEmpty().mapValues { (_, slots) -> slots.map { it.toBidSlot() } },
    )
}

data class BidSlotDTO(
    @SerializedName("bid_id") val bidId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("bid_type") val bidType: String,
) {
    /**
     * adType and bidType go through their parse functions; the strings are not checked here.
     */
    fun toBidSlot(): BidSlot = BidSlot(bidId, AdType.parse(adType), BidType.parse(bidType))
}
