/*
 * An OkHttp interceptor that passes successful responses through unchanged and turns any other
 * status into an IOException, so callers see one error type.
 */
package app.interceptor

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import tortafen.common.network.ApiError
import java.io.IOException

/** Fails an unsuccessful call with the localized message of its ApiError body. */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // A missing body gives null from Gson, so the error falls back to one built from the
            // status code alone, e.g. ApiError(404).
            val error = Gson().fromJson(response.body()?.string(), ApiError::class.java) ?: ApiError(response.code())
            throw IOException(error.localizedMessage)
        }
        return response
    }
}
