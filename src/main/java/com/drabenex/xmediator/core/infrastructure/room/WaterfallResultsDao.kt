/*
 * Room DAO over WaterfallResultEntity that inserts results, reads recent results and timestamps by
 * placement and session counter, and prunes old rows. Queries returning WaterfallNetwork select
 * only network, ecpm, sessionCounter and placementId, so that type's fields must match those
 * columns. Most session queries take the counter the caller treats as current. The "previous
 * session" timestamp queries instead work it out as the table's highest counter minus one.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WaterfallResultsDao {

    /**
     * REPLACE only acts when an explicit id collides with an existing row; with the default id 0
     * Room generates a new key, so each such call adds a row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addResult(waterfallResultEntity: WaterfallResultEntity)

    // Previous session queries
    @Query("SELECT network, ecpm, sessionCounter, placementId FROM WaterfallResultEntity WHERE (sessionCounter < :currentSession AND placementId = :placementId) ORDER BY timestamp DESC LIMIT :maxSessions")
    suspend fun getResultsPreviousSessions(
        placementId: String,
        currentSession: Long,
        maxSessions: Int = 3
    ): List<WaterfallNetwork>

    /**
     * Uses MAX(sessionCounter) - 1 across all placements, not one placement; returns null on an
     * empty table or when no row has that counter, e.g. max 5 with no rows at 4.
     */
    @Query("SELECT timestamp FROM WaterfallResultEntity WHERE (sessionCounter = ((SELECT MAX(sessionCounter) FROM WaterfallResultEntity) - 1)) ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastAdTimestampPrevious(): Long?

    // Current session queries
    @Query("SELECT network, ecpm, sessionCounter, placementId FROM WaterfallResultEntity WHERE sessionCounter = :currentSession AND placementId = :placementId ORDER BY timestamp DESC LIMIT :maxResults")
    suspend fun getResultsCurrentSessions(
        placementId: String,
        currentSession: Long,
        maxResults: Int = 3
    ): List<WaterfallNetwork>

    // Global queries
    @Query("SELECT network, ecpm, sessionCounter, placementId FROM WaterfallResultEntity WHERE placementId = :placementId ORDER BY timestamp DESC LIMIT :maxResults")
    suspend fun getLastResults(placementId: String, maxResults: Int = 3): List<WaterfallNetwork>

    /**
     * Latest timestamp for the placement in any session; null when the placement has no rows.
     */
    @Query("SELECT timestamp FROM WaterfallResultEntity WHERE placementId = :placementId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getTimestampLastCall(placementId: String): Long?

    @Query("SELECT timestamp FROM WaterfallResultEntity WHERE (sessionCounter = ((SELECT MAX(sessionCounter) FROM WaterfallResultEntity) - 1) AND placementId = :placementId) ORDER BY timestamp ASC LIMIT 1")
    suspend fun getTimestampFirstCallFromPreviousSession(placementId: String): Long?

    @Query("SELECT COUNT(timestamp) FROM WaterfallResultEntity WHERE sessionCounter = :currentSession AND placementId = :placementId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLifecycleCount(currentSession: Long, placementId: String): Long

    /**
     * Null when the placement has no rows in the given session.
     */
    @Query("SELECT timestamp FROM WaterfallResultEntity WHERE sessionCounter = :currentSession AND placementId = :placementId ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastAdTimestampCurrent(currentSession: Long, placementId: String): Long?

    @Query("SELECT ecpm FROM WaterfallResultEntity WHERE timestamp > :epochLimit AND placementId = :placementId")
    fun getEcpmsById(placementId: String, epochLimit: Long): List<Float>

    /**
     * Null on an empty table, since MAX over no rows yields NULL.
     */
    @Query("SELECT max(sessionCounter) FROM WaterfallResultEntity")
    suspend fun getLastSessionCount(): Long?

    @Query("SELECT distinct placementId FROM WaterfallResultEntity")
    suspend fun getPlacementIds(): List<String>

    /**
     * A row is deleted if it falls outside the rowsLimit highest ids or is older than epochLimit;
     * e.g. with 3005 rows and rowsLimit 3000, the 5 lowest ids go, plus any newer rows whose
     * timestamp is below epochLimit. epochLimit has no default, so callers must pass it.
     */
    @Query("DELETE FROM WaterfallResultEntity WHERE id NOT IN (SELECT id FROM WaterfallResultEntity ORDER BY id DESC LIMIT :rowsLimit) OR timestamp < :epochLimit")
    suspend fun deleteOutdatedResults(rowsLimit: Int = 3000, epochLimit: Long)
}
