/*
 * Builds an outer container that holds an inner frame sized from the banner size and centred
 * horizontally; inflate swaps the frame's child for a new embeddable view, and destroy empties and
 * drops both layouts, after which both stay null and later calls do nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import kotlin.math.roundToInt

internal class EmbeddableInflaterDefault(
    private val context: Context,
    private val bannerSize: Banner.Size
) :
    EmbeddableInflater {

    override var view: ViewVisibilityFrameLayout? = ViewVisibilityFrameLayout(context)
    private var bannerFrameLayout: ViewGroup? = FrameLayout(context)

    init {
        view?.addView(
            bannerFrameLayout,
            FrameLayout.LayoutParams(
                dpToPx(bannerSize.width),
                dpToPx(bannerSize.height)
            ).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
        )
    }

    override fun inflate(embeddable: Embeddable) {
        bannerFrameLayout?.removeAllViews()
        bannerFrameLayout?.addView(embeddable.view)
    }

    override fun destroy() {
        bannerFrameLayout?.removeAllViews()
        view?.removeAllViews()

        bannerFrameLayout = null
        view = null
    }

    private fun dpToPx(dp: Int): Int {
        // Scales by screen density and rounds, so at density 2.75 a height of 50 becomes 137.5 and
        // rounds to 138.
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }
}
