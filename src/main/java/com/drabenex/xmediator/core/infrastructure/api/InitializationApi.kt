/*
 * Retrofit endpoint that posts the init request DTO as the body to init, relative to the base URL;
 * a non-2xx response throws.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import retrofit2.http.Body
import retrofit2.http.POST

internal interface InitializationApi {
    @POST("init")
    suspend fun initialize(@Body body: InitializationRequestDTO): InitResponseDTO
}
