/*
 * Retrofit endpoint that posts the waterfall request DTO to waterfall and decodes the body into
 * WaterfallResponseDTO; a non-2xx status throws.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import retrofit2.http.Body
import retrofit2.http.POST

internal interface WaterfallApi {
    @POST("waterfall")
    suspend fun getWaterfall(@Body request: WaterfallRequestDTO): WaterfallResponseDTO
}
