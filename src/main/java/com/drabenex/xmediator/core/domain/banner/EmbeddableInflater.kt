/*
 * Contract for the container that shows the current embeddable's view.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * Holds the banner's outer view and puts an embeddable's view into it.
 */
interface EmbeddableInflater {
    val view: ViewVisibilityFrameLayout?
    fun inflate(embeddable: Embeddable)
    fun destroy()
}
