package com.drabenex.xmediator.core.domain.banner

interface Embeddable {
    val view: android.view.View?
}
