/*
 * Names the device properties. key() lowercases an enum name with Locale.US, so SOFTWARE_COUNTRY
 * always becomes software_country whatever the device's locale.
 */
package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

/**
 * Renaming an entry changes its stats key.
 */
enum class Key {
    CONNECTION_TYPE,
    DOWNSTREAM,
    UPSTREAM,
    SOFTWARE_OS_VERSION,
    SOFTWARE_OS_VERSION_RELEASE,
    SOFTWARE_USER_AGENT,
    SOFTWARE_COUNTRY,
    SOFTWARE_OS_VERSION_SECURITY_PATCH,
    SOFTWARE_OS_VERSION_INCREMENTAL,
    SOFTWARE_OS_VERSION_CODENAME,
    SOFTWARE_OS_VERSION_PREVIEW_SDK_INT,
}

/**
 * The stats key of a property, e.g. "connection_type".
 */
internal fun key(key: Key): String = key.name.lowercase(Locale.US)
