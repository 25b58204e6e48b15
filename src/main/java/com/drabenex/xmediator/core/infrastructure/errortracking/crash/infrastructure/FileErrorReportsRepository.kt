/*
 * Persists error reports as one JSON file each in an "xmediator-errors" folder under the app cache
 * directory, and reads them all back or deletes one by id. Public operations swallow exceptions:
 * save and delete fail silently, findAll returns an empty list on failure, and files with
 * unparseable JSON are deleted and skipped.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.content.Context
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

class FileErrorReportsRepository(
    private val context: Context,
    private val timeProvider: TimeProvider
) : ErrorReportsRepository {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun save(errorReport: ErrorReport) {
        runCatching {
            val jsonError = errorReport.toJSONObject()
            val errorReportFile = getErrorReportFile(errorReport.id)

            // FileWriter overwrites an existing file for the same id, so saving a report twice
            // keeps only the latest content.
            FileWriter(errorReportFile).use { it.write(jsonError.toString()) }
        }
    }

    override fun findAll(): List<ErrorReport> = runCatching {
        getAllErrorReportsFiles()
            .mapNotNull { errorReportFile ->
                runCatching {
                    FileReader(errorReportFile).use { reader ->
                        val jsonError = JSONObject(reader.readText())
                        jsonError.toErrorReport(timeProvider.nowInSeconds())
                    }
                }.getOrElse {
                    // Unparseable report files are discarded
                    if (it is JSONException) {
                        // Only JSON parse failures delete the file; any other exception is
                        // rethrown, so one unreadable file makes the whole findAll return an empty
                        // list.
                        errorReportFile.delete()
                        null
                    } else throw it // To be caught by the parent's runCatching
                }
            }
    }.getOrElse { emptyList() }

    override fun delete(errorReport: ErrorReport) {
        runCatching { getErrorReportFile(errorReport.id).delete() }
    }

    /**
     * For id "abc" this gives error-abc.json, which matches the prefix and suffix that
     * getAllErrorReportsFiles filters on.
     */
    private fun getErrorReportFile(id: String) = File(getErrorsDirectory(), "error-$id${".json"}")

    private fun getAllErrorReportsFiles(): List<File> {
        val errorsDirectory = getErrorsDirectory()
        // list() returns null when the directory cannot be read, and that ends as an empty list.
        return errorsDirectory.list()
            ?.filter { it.startsWith("error-") }
            ?.filter { it.endsWith(".json") }
            ?.map { File(errorsDirectory, it) }
            .orEmpty()
    }

    private fun getErrorsDirectory(): File {
        val errorsDirectory = File(context.applicationContext.cacheDir, "xmediator-errors")

        // Checked on every access, so no setup call is needed first; the result of mkdir is
        // ignored.
        if (!errorsDirectory.exists()) {
            errorsDirectory.mkdir()
        }

        return errorsDirectory
    }
}
