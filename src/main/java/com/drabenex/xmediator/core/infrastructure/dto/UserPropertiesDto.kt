/*
 * Builds the user_properties map shared by waterfall requests and notifications.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.UserProperties

/**
 * One snake_case key per UserProperties field; no properties give an empty map.
 */
object UserPropertiesDto {
    /**
     * When properties are present, user_id is always a key, whatever userId holds.
     */
    fun from(userProperties: UserProperties?): Map<String, Any?> =
        if (userProperties == null) emptyMap() else mapOf("user_id" to userProperties.userId)
}
