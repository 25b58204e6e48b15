/*
 * Names a log channel; as a data class, equality is by name.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * A log channel, e.g. "API-REQUEST". Named categories are extension properties on the companion.
 */
data class Category(val name: String) {
    companion object
}
