/*
 * Holds the Twitch app's client id and secret together with its callback and token URLs.
 */
package app.twitch

data class TwitchConfig(
    val clientId: String,
    val clientSecret: String,
    val callbackUrl: String,
    val tokenUrl: String
)
