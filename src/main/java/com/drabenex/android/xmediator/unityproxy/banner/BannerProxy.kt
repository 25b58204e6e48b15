/*
 * Static entry point for Unity that keeps Banner instances in a map keyed by random UUID strings,
 * which create returns to the caller. Later calls look up that id, and an unknown or already
 * destroyed id is silently ignored.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object BannerProxy {
    private val createBanner: () -> Banner = { Banner() }
    private val banners = mutableMapOf<String, Banner>()

    @JvmStatic
    fun create(
        activity: Activity, placementId: String, size: Int, position: Int,
        test: Boolean, verbose: Boolean, listener: UnityBannerListener
    ): String {
        val banner = createBanner()
        banner.create(activity, placementId, size, position, test, verbose, listener)
        // The id is generated after banner.create has posted its setup work, and the banner is
        // stored under it.
        val instanceId = UUID.randomUUID().toString()
        banners[instanceId] = banner
        return instanceId
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        banners[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, position: Int) {
        banners[instanceId]?.show(position)
    }

    @JvmStatic
    fun hide(instanceId: String) {
        banners[instanceId]?.hide()
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing the entry before destroying makes a second destroy with the same id a no-op.
        banners.remove(instanceId)?.destroy()
    }
}
