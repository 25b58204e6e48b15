/*
 * Custom properties from Unity, passed unchanged as the map of a CustomProperties.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

class CustomPropertiesDto(val properties: Map<String, Any>) {
  internal fun toCustomProperties(): CustomProperties = CustomProperties(properties)
}
