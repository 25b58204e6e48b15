/*
 * Session id handed to appenders through setMetadata; it may be null.
 */
package com.drabenex.xmediator.core.utils.logging

data class Metadata(val sessionId: String?)
