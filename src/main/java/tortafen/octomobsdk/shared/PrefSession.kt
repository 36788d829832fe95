/*
 * Kotpref singleton whose properties are written to shared preferences on every assignment.
 * SdkTest clears it before each test so every run starts from an empty session.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * Tokens of the signed-in user and the game session. Times are in seconds.
 */
object PrefSession : KotprefModel() {
    var accessToken: String? by nullableStringPref()
    var refreshToken: String? by nullableStringPref()
    var authTime: Long by longPref(0L)
    var authTtl: Long by longPref(0L)
    var sessionKey: String? by nullableStringPref()
    /**
     * StartTest moves sessionTime back by 3545 to age the session before a heartbeat.
     */
    var sessionTime: Long by longPref(0L)
    var sessionTtl: Long by longPref(0L)
    var gameId: Long by longPref(0L)
    /**
     * isAdult defaults to true, while every other value here defaults to zero or null.
     */
    var isAdult: Boolean by booleanPref(true)
    var serverId: Long by longPref(0L)
    var serverName: String? by nullableStringPref()
    var sig: String? by nullableStringPref()
    var ts: Int by intPref(0)
    var accountId: Long by longPref(0L)
    var userId: Long by longPref(0L)
}
