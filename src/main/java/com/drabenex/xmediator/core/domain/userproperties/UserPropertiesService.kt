/*
 * Shared holder of user properties. update replaces the whole value, and the volatile field makes
 * it visible to payload builds on other threads.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

/**
 * Holds the latest user properties; null until some are given.
 */
class UserPropertiesService {
    @Volatile
    var userProperties: UserProperties? = null
        private set

    fun update(userProperties: UserProperties) {
        this.userProperties = userProperties
    }
}
