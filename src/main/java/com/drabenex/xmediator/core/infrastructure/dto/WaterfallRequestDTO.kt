/*
 * Turns a domain WaterfallRequest into the JSON body of the waterfall call. from copies the
 * request fields and flattens the consent object into separate top-level fields. It maps each
 * client and server bid result through ClientBidDTO.from and ServerBidDTO.from, keeping their
 * original order. Each Either result is split into a value field and an error field, and the side
 * that did not occur is left null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * Reuses the init request DTOs for app, sdk, device, app_status and user_properties. Banner
 * width and height are null for fullscreen ads; latencies are in milliseconds.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("banner_width") val bannerWidth: Int?,
    @SerializedName("banner_height") val bannerHeight: Int?,
    @SerializedName("has_user_consent") val hasUserConsent: Boolean?,
    @SerializedName("do_not_sell") val doNotSell: Boolean?,
    @SerializedName("consent_string") val consentString: String?,
    @SerializedName("us_privacy_string") val usPrivacyString: String?,
    @SerializedName("economic_area") val economicArea: String?,
    @SerializedName("custom_properties") val customProperties: Map<String, Any>,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("client_bids") val clientBids: List<ClientBidDTO>,
    @SerializedName("server_bids") val serverBids: List<ServerBidDTO>,
) {
    companion object {
        /**
         * bannerWidth and bannerHeight both come from bannerSize, so they are null together.
         * economicArea is null when the consent has none and is otherwise its wire value.
         */
        fun from(request: WaterfallRequest): WaterfallRequestDTO {
            // hasUserConsent and doNotSell are read from the nested consentInformation, while the
            // consent and privacy strings sit directly on the consent. customProperties sends only
            // the properties map.
            return WaterfallRequestDTO(
                app = request.appDetails.toAppInfoDto(),
                sdk = request.appDetails.toSdkInfoDto(),
                test = request.test,
                verbose = request.verbose,
                device = DeviceDTO.from(request.device),
                appStatus = AppStatusDTO.from(request.appStatus),
                userProperties = UserPropertiesDto.from(request.userProperties),
                sessionId = request.sessionId,
                placementId = request.placementId,
                adType = request.adType.value,
                bannerWidth = request.bannerSize?.width,
                bannerHeight = request.bannerSize?.height,
                hasUserConsent = request.consent.consentInformation.hasUserConsent,
                doNotSell = request.consent.consentInformation.doNotSell,
                consentString = request.consent.consentString,
                usPrivacyString = request.consent.usPrivacyString,
                economicArea = request.consent.economicArea?.value,
                customProperties = request.customProperties.properties,
                stats = request.stats,
                clientBids = request.bidResult.clientBidResults.map { ClientBidDTO.from(it) },
                serverBids = request.bidResult.serverBidResults.map { ServerBidDTO.from(it) },
            )
        }
    }
}

/**
 * ecpm is null for a failed bid (and may be null for a successful one); error is null on success.
 */
internal data class ClientBidDTO(
    @SerializedName("bidder_name") val bidderName: String,
    @SerializedName("bid_id") val bidId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("bid_type") val bidType: String,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String?,
) {
    companion object {
        /**
         * Bid id, ad type and bid type come from the configured slot, so a failed bid still
         * reports which slot it was. For example, a bid that succeeds at 2.5 sends ecpm 2.5 and a
         * null error, while a failed one sends a null ecpm and the InstanceError's message.
         */
        fun from(result: ClientBidResult) = ClientBidDTO(
            bidderName = result.configuration.bidderName,
            bidId = result.configuration.bidSlot.bidID,
            adType = result.configuration.bidSlot.adType.value,
            bidType = result.configuration.bidSlot.bidType.value,
            ecpm = (result.value as? Either.Success)?.value?.ecpm,
            latency = result.latency.inMilliseconds(),
            error = (result.value as? Either.Error)?.error?.message,
        )
    }
}

/**
 * token is the server-bidding token, null when the bidder failed.
 */
internal data class ServerBidDTO(
    @SerializedName("bidder_name") val bidderName: String,
    @SerializedName("token") val token: String?,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String?,
) {
    companion object {
        /**
         * Unlike ClientBidDTO, the error here is the AdapterLoadError's toString text, and the
         * token is the success value itself. Latency is the bid's TimeControl time in whole
         * milliseconds.
         */
        fun from(result: ServerBidResult) = ServerBidDTO(
            bidderName = result.bidderName,
            token = (result.value as? Either.Success)?.value,
            latency = result.latency.inMilliseconds(),
            error = (result.value as? Either.Error)?.error?.toString(),
        )
    }
}
