/*
 * Copies each outgoing request and adds client, device and analytics identification headers before
 * passing the copy down the chain. Values come from stored preferences, a fixed client version
 * string, the system Android ID and the http.agent property. A missing user or advertising id is
 * sent as an empty header value.
 */
package app.network

import android.provider.Settings
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Client and device identification header interceptor.
 */
class AuthHeaderInterceptor : Interceptor {

    /** Add client and device headers to request pipeline */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // addHeader appends rather than replaces, so if the request already carries one of these
        // headers, both values are sent.
        val request = original.newBuilder()
            .addHeader("Octo-Unique-User-ID", PrefUser.uniqueUserId ?: "")
            .addHeader("Octo-Advertising-ID", PrefUser.advertisingId ?: "")
            .addHeader("Octo-Client-Version", "1.5.1")
            .addHeader("Octo-Client-Platform", PrefGame.platformName)
            .addHeader("Octo-AppsFlyer-ID", PrefAnalytics.AppsFlyerUID)
            .addHeader("Octo-Firebase-AppInstanceID", PrefAnalytics.FirebaseAppInstanceId)
            .addHeader("Octo-Device-ID", Settings.Secure.getString(TortaFen.instance.application.contentResolver, Settings.Secure.ANDROID_ID))
            .addHeader("User-Agent", System.getProperty("http.agent"))
            .build()

        return chain.proceed(request)
    }
}
