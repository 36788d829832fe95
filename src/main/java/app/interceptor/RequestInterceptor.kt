/*
 * An OkHttp interceptor that replaces each outgoing request with a copy whose URL has been
 * cleaned, then passes it on.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/** Drops the `!secured!` markers of the paths; each segment is sent as it stands. */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Plain text replacement over the whole URL, e.g. /api/!secured!user becomes /api/user.
        val url = request.url().toString().replace("!secured!", "")
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
