/*
 * Holds the token pair and their lifetimes from a sign-in or a refresh. save() copies all four
 * into PrefSession and stamps authTime with the current time in whole seconds.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession
import java.util.Date

/** Tokens of a sign-in or a refresh; their lifetimes are in seconds. */
data class AuthResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("auth_ttl") val authTtl: Long = 0L,
    @SerializedName("session_ttl") val sessionTtl: Long = 0L
) {
    fun save() {
        // Null tokens are written as they are, replacing whatever was stored.
        PrefSession.accessToken = accessToken
        PrefSession.refreshToken = refreshToken
        PrefSession.authTtl = authTtl
        PrefSession.sessionTtl = sessionTtl
        // Date().time is in milliseconds, so dividing by 1000 puts authTime in the same unit as
        // the TTLs; for example, 5000 ms becomes 5.
        PrefSession.authTime = Date().time / 1000
    }
}
