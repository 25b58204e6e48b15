/*
 * Something that provides a view to embed, possibly null.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View

interface Embeddable {
    val view: View?
}
