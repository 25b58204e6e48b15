/*
 * Remote logging settings: the minimum level and the enabled categories, plus the user, app key
 * and country stamped into every line sent.
 */
package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

data class LogConfig(
    val level: Level,
    val categories: Set<Category>,
    val userId: String,
    val appKey: String,
    val deviceCountry: String,
)
