/*
 * User properties from Unity; a null userId passes through to UserProperties unchanged.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.UserProperties

class UserPropertiesDto(val userId: String?) {
  internal fun toUserProperties(): UserProperties = UserProperties(userId)
}
