/*
 * Checks that ResponseErrorLoggerInterceptor leaves the body of a failed response readable after
 * logging it. A second interceptor answers every call with a 500 and a JSON body, so no network is
 * used.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.api.interceptors.ResponseErrorLoggerInterceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: the failed response is logged through android.util.Log.
@RunWith(RobolectricTestRunner::class)
class ResponseErrorLoggerInterceptorTest {
    @Test
    fun callerStillReadsTheLoggedErrorBody() {
        val client = OkHttpClient.Builder()
            .addInterceptor(ResponseErrorLoggerInterceptor())
            .addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("error")
                    .body("""{"code":5}""".toResponseBody()).build()
            }
            .build()
        val response = client.newCall(Request.Builder().url("http://localhost/init").build()).execute()
        // OkHttp response bodies are one-shot streams, so logging must not consume the caller's
        // copy.
        assertEquals("""{"code":5}""", response.body!!.string())
    }
}
