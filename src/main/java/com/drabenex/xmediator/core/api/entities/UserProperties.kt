/*
 * User data sent with requests; userId is null by default.
 */
package com.drabenex.xmediator.core.api.entities

data class UserProperties(val userId: String? = null)
