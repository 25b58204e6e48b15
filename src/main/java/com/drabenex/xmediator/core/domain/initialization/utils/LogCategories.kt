/*
 * Adds Category.init, which always returns the same INIT category instance.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val initCategory = Category("INIT")

val Category.Companion.init: Category
    get() = initCategory
