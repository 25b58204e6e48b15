/*
 * Upper-cases the ad type with Locale.ENGLISH, so the device locale cannot change the category
 * name. Each lazy message goes to XMediatorLogger and the prefix is built only when the message
 * is.
 */
package com.drabenex.xmediator.core.utils.logging

import java.util.Locale

/**
 * Logs for one ad instance; each line is prefixed with the ad type and the instance's uuid.
 */
class AdTypeLogger(
    private val adTypeName: String,
    private val uuid: String,
) {
    private val category = Category(adTypeName.uppercase(Locale.ENGLISH))

    fun log(level: Level, message: () -> String) {
        XMediatorLogger.log(level, category) { "($adTypeName $uuid) ${message()}" }
    }
}
