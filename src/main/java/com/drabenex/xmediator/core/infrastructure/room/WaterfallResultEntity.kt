/*
 * Room table that stores one row per waterfall result; an id of 0 lets Room generate the key.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val placementId: String,
    val network: String,
    val sessionCounter: Long,
    val ecpm: Float,
    val timestamp: Long
)
