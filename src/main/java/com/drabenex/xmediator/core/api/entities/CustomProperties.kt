/*
 * Free-form key-value properties for a load; empty by default.
 */
package com.drabenex.xmediator.core.api.entities

data class CustomProperties(val properties: Map<String, Any> = emptyMap())
