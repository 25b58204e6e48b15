/*
 * Settings passed to XMediatorSdk.initialize; test and verbose also configure the initializer it
 * creates.
 */
package com.drabenex.xmediator.core.api.entities

data class InitSettings(
    val userProperties: UserProperties?,
    val consentInformation: ConsentInformation?,
    val placementIds: Set<String>?,
    val clientVersion: String?,
    val test: Boolean,
    val verbose: Boolean,
)
