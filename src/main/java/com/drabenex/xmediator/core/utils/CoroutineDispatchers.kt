/*
 * Bundles a main and an IO dispatcher so callers and tests can inject both.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher

class CoroutineDispatchers(
    val main: CoroutineDispatcher,
    val IO: CoroutineDispatcher,
)
