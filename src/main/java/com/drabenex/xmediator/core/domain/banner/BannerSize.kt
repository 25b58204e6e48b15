/*
 * Maps the public Banner.Size choice to a width and height pair, Phone 320 by 50 and Tablet 728 by
 * 90, for adapters that still read these sizes.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

@Deprecated(message = "Used only to maintain backwards compatibility with adapters.")
sealed class BannerSize(val width: Int, val height: Int) {

    object Phone : BannerSize(width = 320, height = 50)

    object Tablet : BannerSize(width = 728, height = 90)

    companion object {

        fun from(bannerSize: Banner.Size) = when (bannerSize) {
            Banner.Size.Phone -> Phone
            Banner.Size.Tablet -> Tablet
        }
    }
}
