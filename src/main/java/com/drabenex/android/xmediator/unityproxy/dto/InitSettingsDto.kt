/*
 * Converts initialization options received from Unity as plain fields into the core SDK's
 * InitSettings, mapping the nested property and consent DTOs along the way.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

class InitSettingsDto(
  val test: Boolean,
  val verbose: Boolean,
  val clientVersion: String?,
  val placementIds: Array<String>?,
  val userPropertiesDto: UserPropertiesDto?,
  val consentInformationDto: ConsentInformationDto?
) {
  internal fun toInitSettings(): InitSettings {
    return InitSettings(
      userProperties = userPropertiesDto?.toUserProperties(),
      consentInformation = consentInformationDto?.toConsentInformation(),
      placementIds = placementIds?.toSet(),
      clientVersion = clientVersion,
      test = test,
      verbose = verbose
    )
  }
}
