/*
 * Retrofit endpoint that posts one error report body to the relative path errors.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A non-2xx reply throws HttpException.
 */
internal interface ErrorReportsApi {
    @POST("errors")
    suspend fun send(@Body body: ErrorReportRequestDto)
}
