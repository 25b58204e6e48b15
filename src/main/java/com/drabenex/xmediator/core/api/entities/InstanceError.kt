/*
 * An error from one bidder or network, held as text.
 */
package com.drabenex.xmediator.core.api.entities

data class InstanceError(val message: String)
