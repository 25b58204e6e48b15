/*
 * Optionally wraps an OkHttp client so each request carries app, organisation, SDK version and
 * platform headers. When the traceability toggle is off, the same client is returned. Otherwise a
 * new client is built with an extra interceptor. The org and app ids come from the app key and are
 * parsed once, when the interceptor is created.
 */
package com.drabenex.xmediator.core.utils

import okhttp3.Interceptor
import okhttp3.OkHttpClient

object HeaderInterceptorSupplier {

    const val HEADER_ETER_APP_ID = "eter-app-id"
    const val HEADER_ETER_ORG_ID = "eter-org-id"
    const val HEADER_CLIENT_SDK_VERSION = "eter-client-sdk-version"
    const val HEADER_PLATFORM = "eter-platform"

    fun addHeaderInterceptor(okHttpClient: OkHttpClient, appKey: String): OkHttpClient {

        return when (XMediatorToggles.isTraceabilityHeadersEnabled) {
            true -> okHttpClient.newBuilder().addInterceptor(getHeaderInterceptor(appKey)).build()
            false -> okHttpClient
        }
    }

    private fun getHeaderInterceptor(appKey: String): Interceptor {
        val (orgId, appId) = getOrgAppHeaders(appKey)
        // header() replaces any existing value with the same name instead of adding a second one.
        return Interceptor { chain ->
            val request = chain.request().newBuilder()
                .header(HEADER_ETER_APP_ID, appId)
                .header(HEADER_ETER_ORG_ID, orgId)
                .header(HEADER_CLIENT_SDK_VERSION, "xmed-1.0.0")
                .header(HEADER_PLATFORM, "android")
                .build()
            chain.proceed(request)
        }
    }

    private fun getOrgAppHeaders(appKey: String): Pair<String, String> {
        // Removes "-android" and then splits at the first dash, so "org-app-x-android" gives org
        // "org" and app "app-x"; a key with no dash gives the same value for both.
        return appKey.replace(
            "-android", ""
        ).split("-", limit = 2).let { it.first() to it.last() }
    }
}
