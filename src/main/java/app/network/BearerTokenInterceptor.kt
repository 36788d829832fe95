package app.network

import tortafen.octomobsdk.shared.PrefSession
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Bearer token interceptor.
 */
class BearerTokenInterceptor : Interceptor {

    /** Add bearer Authorization header to request pipeline */
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read per request; with none stored the value is "Bearer " followed by
        // nothing.
        val request = chain.request().newBuilder()
            .addHeader("Authorization", "Bearer ${PrefSession.accessToken ?: ""}")
            .build()
        return chain.proceed(request)
    }
}
