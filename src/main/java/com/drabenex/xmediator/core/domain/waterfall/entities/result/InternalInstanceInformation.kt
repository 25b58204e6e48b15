/*
 * One instance's identity and pricing, copied field by field into each notified instance.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val notifyParams: Map<String, Any>?,
)
