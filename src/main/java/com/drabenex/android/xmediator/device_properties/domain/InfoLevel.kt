package com.drabenex.android.xmediator.device_properties.domain

/**
 * Ordered from least to most detail; providers compare ordinals.
 */
enum class InfoLevel { UNSET, LOW, MEDIUM, HIGH }
