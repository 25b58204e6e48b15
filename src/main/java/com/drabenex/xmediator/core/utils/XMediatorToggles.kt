/*
 * Keeps two sets of feature toggle names and reports each feature by checking whether its toggle
 * name is in either set. Callers replace one set through setToggles; internal code replaces the
 * other through setInternalToggles. Each flag property rereads the sets on every access, so a
 * replacement takes effect on the next read. A flag backed by a "disabled" name is negated, so
 * that feature is on until the name is set. A flag backed by an "enabled" name stays off until the
 * name is set.
 */
package com.drabenex.xmediator.core.utils

import kotlin.jvm.JvmStatic

object XMediatorToggles {
    /**
     * Public toggle names; kept apart from internalToggles so that each setter replaces only its
     * own set.
     */
    private val toggles = mutableSetOf<String>()
    private val internalToggles = mutableSetOf<String>()

    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Clearing before adding makes this a full replacement rather than a merge, so passing an
        // empty set turns off every public toggle.
        this.toggles.run {
            clear()
            addAll(toggles)
        }
    }

    // WARNING: For internal use only
    internal fun setInternalToggles(toggles: Set<String>) {
        // Replaces only the internal set; names in the public set stay active.
        internalToggles.run {
            clear()
            addAll(toggles)
        }
    }

    /**
     * Builds a new union on each read; a name present in both sets appears once.
     */
    internal val all: Set<String>
        get() = toggles + internalToggles

    /**
     * A name counts as set if either set holds it, so one set cannot cancel a name held by the
     * other.
     */
    private fun isEnabled(toggle: String): Boolean =
        toggles.contains(toggle) || internalToggles.contains(toggle)


    // region xMediator Release toggles
    internal val devicePropertiesEnabled: Boolean
        get() = !isEnabled("xmediator_device_properties_tracking_disabled")
    internal val healthTrackingEnabled: Boolean
        get() = isEnabled("xmediator_health_tracking_enabled")
    internal val detectStrictModeViolationsEnabled: Boolean
        get() = isEnabled("xmediator_detect_strict_mode_violations_enabled")
    internal val statsLocalEnabled: Boolean
        get() = isEnabled("xmediator_historic_stats_enabled")
    internal val bannerAppBidderSizeEnabled: Boolean
        get() = !isEnabled("xmediator_banner_app_bidder_size_disabled")
    internal val bannerNativeImpressionEnabled: Boolean
        get() = !isEnabled("xmediator_banner_native_impression_disabled")
    /**
     * Not negated, so this reads true only when the toggle is present, unlike the negated
     * "disabled" flags around it.
     */
    internal val bannerExponentialBackoffDisabled: Boolean
        get() = isEnabled("xmediator_banner_exponential_backoff_disabled")
    internal val bannerRequestCancellingFixEnabled: Boolean
        get() = !isEnabled("xmediator_banner_request_cancelling_fix_disabled")
    internal val trackingEnabled: Boolean
        get() = !isEnabled("xmediator_tracking_disabled")
    internal val fullscreenRelaxedStateMachineEnabled: Boolean
        get() = isEnabled("xmediator_fullscreen_relaxed_state_machine_enabled")
    internal val xmediatorX3MHostDisabled: Boolean
        get() = isEnabled("xmediator_x3m_host_disabled")
    internal val crashTrackingEnabled: Boolean
        get() = !isEnabled("xmediator_crash_tracking_disabled")
    internal val anrTrackingEnabled: Boolean
        get() = !isEnabled("xmediator_anr_tracking_disabled")
    internal val isConsentInformationEnabled: Boolean
        get() = !isEnabled("xmediator_consent_information_disabled")
    internal val isCMPConsentStringEnabled: Boolean
        get() = !isEnabled("xmediator_consent_strings_disabled")
    internal val isTraceabilityHeadersEnabled: Boolean
        get() = !isEnabled("xmediator_traceability_headers_disabled")
    internal val isSendReportsToApiEnabled: Boolean
        get() = !isEnabled("xmediator_send_error_reports_to_api_disabled")
    internal val isSendReportsRetryEnabled: Boolean
        get() = !isEnabled("xmediator_send_error_reports_retry_disabled")
    internal val isSendApsHashcodeEnabled: Boolean
        get() = isEnabled("xmediator_aps_send_hashed_ecpm_enabled")
    internal val isPopulateExtrasEnabled: Boolean
        get() = isEnabled("xmediator_populate_extras_enabled")
    /**
     * Also not negated: true only when the "disabled" toggle is present.
     */
    internal val isRemoteLoggingDisabled: Boolean
        get() = isEnabled("xmediator_remote_logging_disabled")
    internal val isPapertrailHttpLoggingEnabled: Boolean
        get() = isEnabled("xmediator_papertrail_http_logging_enabled")
    internal val isAllowBannerDisableAutorefresh: Boolean
        get() = isEnabled("xmediator_allow_banner_disable_autorefresh")
    internal val isLatencyFixEnabled: Boolean
        get() = isEnabled("xmediator_latency_fix_enabled")
    // endregion
}
