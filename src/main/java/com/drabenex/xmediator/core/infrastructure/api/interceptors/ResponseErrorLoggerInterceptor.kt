/*
 * Logs the status code and JSON error fields of unsuccessful OkHttp responses, then hands the
 * response on to the caller. intercept proceeds with the request and calls logResponse only when
 * the status is not 2xx. logResponse reads a peeked copy of the body.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

internal class ResponseErrorLoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())

        if (!response.isSuccessful) {
            // A logging failure that is an Exception is swallowed, so the error response still
            // reaches the caller.
            try {
                logResponse(response)
            } catch (_: Exception) {
            }

            response = response.newBuilder().build()
        }

        return response
    }

    private fun logResponse(response: Response) {
        // A peeked copy, so the caller can still read the error body.
        val body = response.body?.let { response.peekBody(Long.MAX_VALUE) }
        if (body != null) {
            // Flattens each top-level JSON key, e.g. {"code":4,"msg":"x"} gives "Error:
            // [code=4,msg=x,]" with a trailing comma. A body that is not a JSON object logs "no
            // data".
            val dataError: String = try {
                val sb = StringBuilder()
                val jsonObject = JSONObject(body.string())
                sb.append("Error: [")
                for (key in jsonObject.keys()) {
                    sb.append("$key=${jsonObject[key]}")
                    sb.append(",")
                }
                sb.append("]").toString()
            } catch (_: JSONException) {
                "no data"
            }
            XMediatorLogger.info(Category.apiRequest) { "Request failed: code=${response.code}, $dataError" }
        }
        body?.close()
    }
}
