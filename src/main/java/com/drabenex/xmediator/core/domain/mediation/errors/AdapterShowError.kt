/*
 * Show failure carrying the network's optional numeric code and string subCode, read back as
 * adapterCode and errorName.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Kept sealed with ShowFailed as its only subtype: Fullscreen maps it with an exhaustive when.
 */
sealed class AdapterShowError {
    class ShowFailed(code: Int? = null, subCode: String? = null) : AdapterShowError() {
        val adapterCode: Int? = code
        val errorName: String? = subCode
    }
}
