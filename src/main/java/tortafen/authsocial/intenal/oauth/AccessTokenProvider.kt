/*
 * A process-wide slot for an OAuth access token, volatile so any thread sees the latest write.
 */
package tortafen.authsocial.intenal.oauth

/** The last OAuth access token a social sign-in got. */
object AccessTokenProvider {
    @Volatile
    var accessToken: String? = null
}
