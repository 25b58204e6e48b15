/*
 * Plain FrameLayout type used as the banner's outer view.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.widget.FrameLayout

class ViewVisibilityFrameLayout(context: Context) : FrameLayout(context)
