/*
 * Converts error reports to and from org.json objects for the on-disk store, so a saved report
 * reads back with the same fields. Toggles travel as a JSON array and come back as a set, so their
 * order is not kept.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import org.json.JSONArray
import org.json.JSONObject

/**
 * The on-disk form of a report. Null fields are left out.
 */
internal fun ErrorReport.toJSONObject(): JSONObject = JSONObject()
    .put("id", id)
    .put("timestamp", timestamp)
    .put("type", type)
    .put("component", component)
    .put("thread_count", threadCount)
    .put("message", message)
    .put("stacktrace", stacktrace)
    .put("toggles", toggles?.let { JSONArray(it) })

/**
 * A missing id or type throws JSONException; a missing timestamp becomes now (seconds).
 */
internal fun JSONObject.toErrorReport(now: Long): ErrorReport = ErrorReport(
    id = getString("id"),
    timestamp = optLong("timestamp", now),
    type = getString("type"),
    component = stringOrNull("component"),
    threadCount = if (has("thread_count")) getInt("thread_count") else null,
    message = stringOrNull("message"),
    stacktrace = stringOrNull("stacktrace"),
    toggles = optJSONArray("toggles")?.let { array -> (0 until array.length()).map { array.getString(it) }.toSet() },
)

/**
 * getString throws on an absent key, so has is checked first, which turns absence back into null.
 */
private fun JSONObject.stringOrNull(name: String): String? = if (has(name)) getString(name) else null
