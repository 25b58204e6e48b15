/*
 * Whether the app is in the foreground or the background.
 */
package com.drabenex.xmediator.core.domain.banner

enum class AppVisibility { Foreground, Background }
