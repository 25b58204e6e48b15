/*
 * Bridges one mediation banner to Unity. Every public call is posted to the main-thread executor,
 * which creates the banner view and adds it to the activity's content. The view is placed
 * top-center or bottom-center, with margins taken from the display cutout's safe insets. A layout
 * listener on the window root reapplies that placement when the root's bounds change while the
 * banner is shown. SDK callbacks are converted to DTOs and passed to the Unity listener on the
 * background executor. create must be called before load, show, hide or destroy, because those
 * read lateinit fields that only create assigns.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebiddingResultsDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import com.drabenex.xmediator.core.api.Banner as XMediatorBanner

class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    private lateinit var banner: XMediatorBanner
    private var hidden: Boolean = false
    private var position: Int = POSITION_TOP
    private lateinit var activityRef: WeakReference<Activity>

    /**
     * This runs on every layout pass of the root view, but only a real change in bounds leads to
     * repositioning. A hidden banner is left alone, and show recomputes its params when it becomes
     * visible again.
     */
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val positionChanged = left != oldLeft ||
            right != oldRight ||
            bottom != oldBottom ||
            top != oldTop

        if (!positionChanged) return@OnLayoutChangeListener

        if (!hidden) {
            updatePosition()
        }
    }

    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        test: Boolean,
        verbose: Boolean,
        bannerListener: UnityBannerListener
    ) {
        runOnUiThread {
            this.position = position
            hidden = false
            // A size of 0 selects Phone, and any other value, such as 1 or 5, selects Tablet.
            this.banner = XMediatorBanner.create(
                activity,
                placementId,
                if (size == 0) {
                    XMediatorBanner.Size.Phone
                } else {
                    XMediatorBanner.Size.Tablet
                },
                test,
                verbose
            )
            // Wrapping the Unity listener moves every SDK callback onto the background executor
            // before Unity sees it.
            this.banner.listener = BackgroundBannerListener(bannerListener)
            // The view starts as GONE, so it takes no space until show makes it visible.
            this.banner.view.visibility = View.GONE
            // activityRef must be set before layoutParams is read on the next line: layoutParams
            // calls safeInsets, which reads activityRef and would throw on an uninitialized
            // lateinit.
            this.activityRef = WeakReference(activity)
            activity.addContentView(this.banner.view, this.layoutParams)
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }

    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // Null properties fall back to an empty CustomProperties, so the SDK always receives a
            // value.
            banner.load(customProperties?.toCustomProperties() ?: CustomProperties())
        }
    }

    fun show(position: Int) {
        runOnUiThread {
            // A position passed here replaces the one given to create, and updatePosition then
            // recomputes both gravity and the cutout margins.
            this.position = position
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun hide() {
        runOnUiThread {
            // Setting this flag stops the layout listener from resetting the view's params while
            // it is hidden.
            hidden = true
            banner.view.visibility = View.GONE
        }
    }

    fun destroy() {
        runOnUiThread {

            (banner.view.parent as? ViewGroup)?.removeView(banner.view)

            // If the activity has already been collected, removing the listener is skipped, but
            // the view is still detached and the SDK banner still destroyed.
            activityRef.get()
                ?.window
                ?.decorView
                ?.removeOnLayoutChangeListener(layoutChangeListener)

            banner.destroy()

        }
    }

    /**
     * POSITION_BOTTOM gives bottom-center, and any other value, including unknown ones like 2,
     * gives top-center. All four margins come from the cutout insets: a 96 px top cutout gives
     * topMargin 96 and zero on the other sides.
     */
    @get:SuppressLint("RtlHardcoded")
    private val layoutParams: FrameLayout.LayoutParams
        get() {
            val insets = safeInsets

            return FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = if (this@Banner.position == POSITION_BOTTOM) {
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                } else {
                    Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }
                topMargin = insets.top
                leftMargin = insets.left
                rightMargin = insets.right
                bottomMargin = insets.bottom
            }
        }

    private fun updatePosition() {
        // Assigning new params requests a fresh layout of the banner view, which applies the new
        // gravity and margins.
        banner.view.layoutParams = layoutParams
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    /**
     * Mutable fields let safeInsets start from zeros and fill values only after every lookup
     * succeeds.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )

    @get:SuppressLint("InlinedApi")
    private val safeInsets: Insets
        get() {
            val insets = Insets()

            // Zero insets are returned below Android P, where displayCutout is unavailable. The
            // same happens when the activity is gone, the window has no root insets yet, or there
            // is no cutout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets

            val window = activityRef.get()?.window ?: return insets
            val rootWindowInsets = window.decorView.rootWindowInsets ?: return insets
            val cutout = rootWindowInsets.displayCutout ?: return insets

            insets.top = cutout.safeInsetTop
            insets.left = cutout.safeInsetLeft
            insets.bottom = cutout.safeInsetBottom
            insets.right = cutout.safeInsetRight

            return insets
        }

    /**
     * Being inner gives this class access to the outer runOnBackgroundThread. DTO conversion
     * happens inside each posted block, so it also runs on the background executor.
     */
    inner class BackgroundBannerListener(
        private val listener: UnityBannerListener
    ) : XMediatorBanner.Listener {

        override fun onNetworkImpression(loadResult: LoadResult) {
            runOnBackgroundThread {
                listener.onNetworkImpression(LoadResultDto.from(loadResult))
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                listener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                listener.onPrebiddingFinished(PrebiddingResultsDto.from(result))
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                listener.onLoaded(LoadResultDto.from(loadResult))
            }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                // On failure the load result may be null, and null is passed on as is rather than
                // converted.
                listener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                listener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread { listener.onShowed() }
        }

        override fun onClicked() {
            runOnBackgroundThread { listener.onClicked() }
        }

        override fun onDismissed() {
            runOnBackgroundThread { listener.onDismissed() }
        }
    }

    companion object {
        /**
         * Only POSITION_BOTTOM is tested explicitly; any other code is treated as top.
         */
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
    }
}
