/*
 * Fetches the Google advertising ID and returns an empty string when limit-ad-tracking is on, when
 * the ID is null, or when the lookup throws.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal suspend fun lookUpAdvertisingId(
    context: Context,
    retriever: AdvertisingIdRetriever,
): String {
    val advertisingId = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        if (info.isLimitAdTrackingEnabled) {
            ""
        } else {
            info.id ?: ""
        }
    } catch (e: Exception) {
        retriever.log(AdvertisingIdLookupFailedMessage)
        ""
    }
    // This runs after both success and failure, so a failed lookup logs two messages.
    retriever.log(AdvertisingIdLookupDoneMessage)
    return advertisingId
}
