/*
 * Exposes all error rules at once, as a set without equal duplicates.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

interface RulesRepository {
    fun findAllRules(): Set<ErrorRule>
}
