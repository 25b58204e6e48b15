/*
 * Room database with one table of WaterfallResultEntity rows at schema version 1. build opens
 * xmediator-stats.db through the application context, so an activity passed in is not retained by
 * the database.
 */
package com.drabenex.xmediator.core.infrastructure.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [WaterfallResultEntity::class], version = 1, exportSchema = false)
internal abstract class StatsDatabase : RoomDatabase() {
    abstract fun waterfallResultsDao(): WaterfallResultsDao

    companion object {
        fun build(context: Context): StatsDatabase =
            Room.databaseBuilder(context.applicationContext, StatsDatabase::class.java, "xmediator-stats.db").build()
    }
}
