/*
 * Adds Category.chartboost; the single instance is built once and shared by every read.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("CHARTBOOST")

val Category.Companion.chartboost: Category
    get() = logCategory
